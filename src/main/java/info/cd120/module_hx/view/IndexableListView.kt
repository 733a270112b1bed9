package info.cd120.module_hx.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The team list of transfer_activity; callers use it as a plain ListView.
 */
class IndexableListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs)
