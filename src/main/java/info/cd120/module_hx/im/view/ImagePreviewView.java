package info.cd120.module_hx.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import info.cd120.module_hx.im.utils.ImgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over image paths or URLs, hidden until show(true); back closes it first.
 */
public class ImagePreviewView extends FrameLayout {
    private final List<String> mDatas = new ArrayList<>();
    private final ViewPager mPager;

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setVisibility(GONE);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImgUtil.load(mDatas.get(position), image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    /** Images to page through, opened at index. */
    public void setDatas(List<String> datas, int index) {
        mDatas.clear();
        mDatas.addAll(datas);
        mPager.getAdapter().notifyDataSetChanged();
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
