package info.cd120.module_hx.im.view;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * The footer's function area: pages of FuncPanel with up to 8 items (two rows of four) each,
 * as tall as its tallest page. It starts hidden.
 */
public class FuncPager extends ViewPager {
    private static final int PAGE_SIZE = 8;

    private final ViewPages mPages = new ViewPages();
    private FuncPanel.ItemClickListener mItemClickListener;

    public FuncPager(Context context) {
        super(context);
        setVisibility(GONE);
        setAdapter(mPages);
    }

    public void setItemClickListener(FuncPanel.ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** Replaces all items. */
    public void setData(List<FuncPanel.Item> items) {
        mPages.views.clear();
        for (int i = 0; i < items.size(); i += PAGE_SIZE) {
            FuncPanel panel = new FuncPanel(getContext());
            panel.setDatas(items.subList(i, Math.min(i + PAGE_SIZE, items.size())));
            panel.setOnItemClickListener(mItemClickListener);
            mPages.views.add(panel);
        }
        mPages.notifyDataSetChanged();
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ViewPager adds its pages while measuring, so measure once to get them, then fit them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
