/*
 * Renders system-notice entries in a multitype RecyclerView list: onCreateViewHolder inflates the
 * system item layout, the Holder caches its two text views, and onBindViewHolder fills them from a
 * SystemProps.
 */
package info.cd120.module_hx.im.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.cd120.module_hx.R
import info.cd120.module_hx.data.SystemProps
import info.cd120.module_hx.im.utils.DateUtils

import me.drakeet.multitype.ItemViewBinder

class SystemItemViewBinder :
    ItemViewBinder<SystemProps, SystemItemViewBinder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.hx_chatting_system_item, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, props: SystemProps) {
        holder.content.text = props.content
        // The formatted time is trimmed before display, and the time view is set visible on every
        // bind, so a recycled holder always shows it.
        holder.time.text = DateUtils.getDefDateString(props.time).trim()
        holder.time.visibility = View.VISIBLE
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var content: TextView = itemView.findViewById<TextView>(R.id.system_tip)
        var time: TextView = itemView.findViewById<TextView>(R.id.time)
    }
}
