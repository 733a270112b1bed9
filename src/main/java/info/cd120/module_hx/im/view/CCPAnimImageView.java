package info.cd120.module_hx.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import info.cd120.module_hx.im.utils.UiUtil;

/**
 * Voice bubble icon: a dot with up to three sound waves drawn at the bubble's outer edge (left for
 * received, right for sent). While animating the waves appear one by one.
 */
public class CCPAnimImageView extends ImageView {
    private static final int WAVES = 3;
    private static final long FRAME_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mGap = UiUtil.INSTANCE.dpToPx(5);
    private final int mMargin = UiUtil.INSTANCE.dpToPx(12);
    private boolean mReceive;
    private boolean mAnimating;
    /** Waves shown: WAVES when still, 1..WAVES in turn while animating. */
    private int mLevel = WAVES;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mLevel = mLevel % WAVES + 1;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public CCPAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStrokeWidth(UiUtil.INSTANCE.dpToPx(1.5f));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** true: received message, the icon sits on the left and the waves open to the right. */
    public void setDirection(boolean receive) {
        mReceive = receive;
        invalidate();
    }

    /** Width of the bubble in px. */
    public void setWidth(int width) {
        getLayoutParams().width = width;
        requestLayout();
    }

    public void startVoiceAnimation() {
        if (mAnimating) return;
        mAnimating = true;
        mLevel = 1;
        postDelayed(mFrame, FRAME_MS);
        invalidate();
    }

    public void stopVoiceAnimation() {
        mAnimating = false;
        removeCallbacks(mFrame);
        mLevel = WAVES;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float cx = mReceive ? mMargin : getWidth() - mMargin;
        // Waves open away from the edge: right for received (start angle -45), left for sent.
        float start = mReceive ? -45 : 135;
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, mGap / 3f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i <= mLevel; i++) {
            float r = mGap * i;
            mOval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(mOval, start, 90, false, mPaint);
        }
    }
}
