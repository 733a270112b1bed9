/*
 * Renders a system notice with an action button in a multitype list. The binder stores the
 * inflater's context when it creates a holder. Binding fills the title and time, then wires the
 * button to launch ReactNativeActivity at a path chosen from the item's type, passing ids in a
 * Bundle.
 */
package info.cd120.module_hx.im.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.cd120.module_hx.R
import info.cd120.module_hx.ReactNativeActivity
import info.cd120.module_hx.data.SystemProps2
import info.cd120.module_hx.im.utils.DateUtils

import me.drakeet.multitype.ItemViewBinder

class SystemItemViewBinder2 :
    ItemViewBinder<SystemProps2, SystemItemViewBinder2.Holder>() {
    /**
     * Set in onCreateViewHolder, so it stays null until the first holder is created; the click
     * handler reads it only when tapped.
     */
    private var mCtx: Context? = null
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        mCtx = inflater.context
        val view = inflater.inflate(R.layout.hx_chatting_system_item2, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, props: SystemProps2) {
        holder.title.text = props.content
        holder.time.text = DateUtils.getDefDateString(props.time).trim()
        holder.time.visibility = View.VISIBLE
        holder.btn.setOnClickListener {
            val bundle = Bundle()
            val path: String
            // type 2 opens the prescription detail, other types open the card page on a tab
            if (props.type == 2) {
                path = "/prescribing/detail"
                bundle.putString("admId", props.admId)
                bundle.putString("mosDrugId", props.mosDrugId)
            } else {
                path = "/im/card"
                bundle.putString("admId", props.admId)
                // Type 0 maps to tabIndex 1; any other type except 2, for example 1 or 3, maps to
                // tabIndex 2.
                if (props.type == 0) {
                    bundle.putInt("tabIndex", 1)
                } else {
                    bundle.putInt("tabIndex", 2)
                }
            }
            // Uses the context captured at holder creation, not the clicked view's own context.
            ReactNativeActivity.launch(mCtx, path, bundle)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById<TextView>(R.id.title)
        var btn: TextView = itemView.findViewById<TextView>(R.id.btn)
        var time: TextView = itemView.findViewById<TextView>(R.id.time)
    }
}
