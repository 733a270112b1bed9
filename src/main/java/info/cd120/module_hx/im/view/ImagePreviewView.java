package info.cd120.module_hx.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import info.cd120.module_hx.im.utils.ImgUtil;

import java.util.List;

/**
 * Full-screen pager over image paths or URLs, hidden until show(true); back closes it first.
 */
public class ImagePreviewView extends FrameLayout {
    private final ViewPages mPages = new ViewPages();
    private final ViewPager mPager;

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setVisibility(GONE);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(mPages);
    }

    /** Images to page through, opened at index. */
    public void setDatas(List<String> datas, int index) {
        mPages.views.clear();
        for (String data : datas) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImgUtil.load(data, image);
            mPages.views.add(image);
        }
        mPages.notifyDataSetChanged();
        mPager.setCurrentItem(index, false);
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    /** Closes the preview if it is shown; true when the back press was used up. */
    public boolean onBack() {
        if (getVisibility() != VISIBLE) return false;
        show(false);
        return true;
    }
}
