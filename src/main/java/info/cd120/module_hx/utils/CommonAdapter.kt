/*
 * Base ListView adapter. It inflates layoutId only when no recycled row is offered, then hands
 * that row's ViewHolder, the item and its position to convert, which subclasses implement to fill
 * the row.
 */
package info.cd120.module_hx.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * ListView adapter over mDatas; each row is layoutId, bound in convert.
 */
abstract class CommonAdapter<T>(
    protected val mContext: Context,
    private val mDatas: List<T>?,
    private val layoutId: Int
) : BaseAdapter() {

    override fun getCount() = mDatas!!.size

    override fun getItem(position: Int): T = mDatas!![position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row's tag holds the ViewHolder set when the row was made; a fresh row is
        // inflated, and its new ViewHolder stores itself as the tag.
        val holder = convertView?.tag as? ViewHolder
            ?: ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
        convert(holder, getItem(position), position)
        return holder.convertView
    }

    abstract fun convert(holder: ViewHolder, item: T, position: Int)
}
