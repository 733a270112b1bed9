package info.cd120.module_hx.utils

import android.util.SparseArray
import android.view.View
import android.widget.TextView

/**
 * Row holder for CommonAdapter; kept as the row's tag and caches looked-up views.
 */
class ViewHolder(val convertView: View) {

    private val mViews = SparseArray<View>()

    init {
        convertView.tag = this
    }

    fun getView(viewId: Int): View {
        return mViews[viewId] ?: convertView.findViewById<View>(viewId).also { mViews.put(viewId, it) }
    }

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        (getView(viewId) as TextView).text = text
        return this
    }
}
