/*
 * Fetches images from the gallery or camera through a headless RequestImageFragment attached to
 * the activity's support FragmentManager. A static map holds one picker per manager. On each pick
 * or capture the fragment is looked up under a fixed tag or added, and its callback is replaced,
 * so only the latest callback is held.
 */
package info.cd120.module_hx.im.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;

import info.cd120.module_hx.im.utils.image.ImageCallback;
import info.cd120.module_hx.im.utils.image.RequestImageFragment;

/**
 * 获取系统相册及相机图片
 */
public class ImagePicker {
    private FragmentManager mFm;
    /**
     * An entry stays in this map until release is called with the same manager.
     */
    private static ArrayMap<FragmentManager, ImagePicker> sPickers = new ArrayMap<>();
    private static final String FG_TAG = "image_pick_tag";

    public static ImagePicker with(Context context) {
        // Only an AppCompatActivity supplies the support FragmentManager, so any other context
        // throws.
        if (!(context instanceof AppCompatActivity)) {
            throw new IllegalArgumentException("context must be AppCompatActivity");
        }
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        ImagePicker imagePicker = sPickers.get(fm);
        if (imagePicker == null) {
            imagePicker = new ImagePicker(fm);
            sPickers.put(fm, imagePicker);
        }
        return imagePicker;
    }

    public static void release(FragmentManager fm) {
        sPickers.remove(fm);
    }

    private ImagePicker(FragmentManager fm) {
        mFm = fm;
    }


    public void pick(ImageCallback callback) {
        if (mFm == null) return;
        RequestImageFragment fg = getFg(callback);
        fg.pick();
    }

    public void capture(ImageCallback callback) {
        if (mFm == null) return;
        RequestImageFragment fg = getFg(callback);
        fg.capture();
    }

    private RequestImageFragment getFg(ImageCallback callback) {
        RequestImageFragment fg = (RequestImageFragment) mFm.findFragmentByTag(FG_TAG);
        if (fg == null) {
            fg = new RequestImageFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. The commit runs asynchronously.
            mFm.beginTransaction()
                    .add(fg, FG_TAG)
                    .commitAllowingStateLoss();
        }
        fg.setCallback(callback);
        return fg;
    }


}
