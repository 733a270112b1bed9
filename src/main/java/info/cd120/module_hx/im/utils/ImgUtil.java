package info.cd120.module_hx.im.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide loads of a URL or local file path into an ImageView.
 */
public class ImgUtil {
    public static void load(String url, ImageView view) {
        Glide.with(view).load(url).into(view);
    }

    /** Circle-cropped; defaultRes shows while loading and when url is null or fails. */
    public static void loadCircle(String url, int defaultRes, ImageView view) {
        Glide.with(view).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(defaultRes).error(defaultRes))
                .into(view);
    }
}
