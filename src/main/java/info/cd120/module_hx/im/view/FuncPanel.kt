/*
 * Shows a grid of function buttons, four per row. setDatas inflates one item view per Item and
 * stores the item's code in that view's tag. onClick sends the code to the listener. onMeasure
 * works out the horizontal gap and the panel height from the visible children, and onLayout places
 * those children using that gap.
 */
package info.cd120.module_hx.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import info.cd120.module_hx.R
import info.cd120.module_hx.im.utils.UiUtil
import kotlin.math.ceil

/**
 * 功能区
 */
class FuncPanel : ViewGroup, View.OnClickListener {

    data class Item(var name: String, var icon: Int, var code: String)

    private var mHorizontalPadding = 0

    /**
     * Vertical gap above each row and below the last row.
     */
    private var mVerticalPadding = UiUtil.dpToPx(10f)

    private var mItemClickListener: ItemClickListener? = null

    fun isShow(): Boolean {
        return visibility == View.VISIBLE
    }

    /**
     * Replaces all existing children. Each item's code is kept in its view's tag so that onClick
     * can report it.
     */
    fun setDatas(datas: List<Item>) {
        removeAllViews()
        datas.forEach {
            val view =
                LayoutInflater.from(context).inflate(R.layout.hx_chat_func_item, this, false)
            val img = view.findViewById<ImageView>(R.id.icon)
            img.setImageResource(it.icon)
            val tv = view.findViewById<TextView>(R.id.name)
            tv.text = it.name
            view.tag = it.code
            view.setOnClickListener(this)
            addView(view)
        }
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener?) {
        mItemClickListener = itemClickListener
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = childCount
        val visibleChild = mutableListOf<Int>()
        for (index in 0 until count) {
            val childView = getChildAt(index)
            if (childView.visibility == View.VISIBLE) {
                visibleChild.add(index)
            }
        }
        val visibleCount = visibleChild.size
        // With no visible children, the size set by super.onMeasure is kept.
        if (visibleCount == 0) {
            return
        }
        visibleChild.forEach {
            val childView = getChildAt(it)
            measureChild(childView, widthMeasureSpec, heightMeasureSpec)
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // 计算宽度
        val childHeight = getChildAt(visibleChild[0]).measuredHeight
        // Every item is assumed to be the same size as the first visible child.
        val childWidth = getChildAt(visibleChild[0]).measuredWidth
        // Splits the leftover width into five equal gaps around four columns. For example, a width
        // of 1080 with children 200 wide gives (1080-800)/5 = 56.
        mHorizontalPadding = ((width - childWidth * 4) / 5.0f).toInt()
        // 计算高度
        var rows = ceil((visibleCount / 4.0f).toDouble()).toInt()
        // At least two rows of height are always reserved. For example, 3 items give ceil(0.75) =
        // 1, which is raised to 2, and 5 items give 2.
        if (rows <= 1) {
            rows = 2
        }
        // Height is the rows plus a gap above each row and one below the last.
        setMeasuredDimension(width, rows * childHeight + (rows + 1) * mVerticalPadding)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        val visibleChild = mutableListOf<Int>()
        for (index in 0 until count) {
            val childView = getChildAt(index)
            if (childView.visibility == View.VISIBLE) {
                visibleChild.add(index)
            }
        }
        // Row index is updated after each child is placed, so item i goes in row i/4. Item 4 lands
        // at row 1, column 0.
        var rowIndex = 0
        visibleChild.forEachIndexed { index, childIndex ->
            val childView = getChildAt(childIndex)
            val left = (index % 4) * childView.measuredWidth + ((index % 4) + 1) * mHorizontalPadding
            val right: Int = left + childView.measuredWidth
            val top = rowIndex * childView.measuredHeight + (rowIndex + 1) * mVerticalPadding
            val bottom: Int = top + childView.measuredHeight
            childView.layout(left, top, right, bottom)
            rowIndex = (index + 1) / 4
        }
    }

    override fun onClick(v: View) {
        // The tag is set from Item.code in setDatas.
        val tag = v.tag as String
        mItemClickListener?.onItemClick(tag)
    }

    interface ItemClickListener {
        fun onItemClick(tag: String)
    }
}
