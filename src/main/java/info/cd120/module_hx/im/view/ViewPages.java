/*
 * Adapts a plain list of prebuilt views for a ViewPager. instantiateItem attaches the stored view
 * itself and returns it as the page key, and destroyItem detaches that same view, so filling views
 * and then calling notifyDataSetChanged is all a caller does.
 */
package info.cd120.module_hx.im.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ready-made views (FuncPager's panels, ImagePreviewView's images): fill views, then
 * notifyDataSetChanged().
 */
class ViewPages extends PagerAdapter {
    final List<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and re-add all pages, so a refilled
        // views list is shown even at positions that existed before.
        return POSITION_NONE;
    }
}
