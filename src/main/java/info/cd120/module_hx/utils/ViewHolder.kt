package info.cd120.module_hx.utils

import android.view.View
import android.widget.TextView

/**
 * Row holder for CommonAdapter; kept as the row's tag.
 */
class ViewHolder(val convertView: View) {

    init {
        convertView.tag = this
    }

    fun getView(viewId: Int): View = convertView.findViewById(viewId)

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        (getView(viewId) as TextView).text = text
        return this
    }
}
