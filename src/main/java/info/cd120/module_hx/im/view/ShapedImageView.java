/*
 * Clips the image to a shape. The shape drawable is rendered once into a mask bitmap the size of
 * the view. onDraw then draws the normal image into an offscreen layer and blends the mask over
 * it, so only pixels where the mask is opaque remain. setShapeResID and size changes drop the
 * mask, and the next draw rebuilds it.
 */
package info.cd120.module_hx.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * An ImageView whose content is cut to the opaque area of a shape drawable (e.g. a chat bubble),
 * stretched over the whole view.
 */
public class ShapedImageView extends ImageView {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mShape;
    private Bitmap mMask;

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the image already drawn and scales its alpha by the mask's alpha, so
        // transparent mask pixels erase the image.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeResID(int resId) {
        mShape = ContextCompat.getDrawable(getContext(), resId);
        mMask = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (mShape == null || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        // The mask is built lazily here because width and height are known and non-zero only at
        // draw time.
        if (mMask == null) {
            mMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mShape.setBounds(0, 0, w, h);
            mShape.draw(new Canvas(mMask));
        }
        // The layer keeps the blend to this view; without it, DST_IN would also cut whatever the
        // parent drew beneath.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
        canvas.restoreToCount(layer);
    }
}
