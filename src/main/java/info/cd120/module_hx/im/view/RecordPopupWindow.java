/*
 * A non-focusable popup that gives voice-recording feedback through an amplitude meter, a cancel
 * hint, a loading indicator, a warning area and a countdown ticker. Callers drive it with
 * switchStatus, which shows one area, hides the others and remembers the status. displayAmplitude
 * and updateTick feed it live values. The meter moves through the mUpdate Runnable on a lazily
 * created Handler, one icon step every 20 ms toward the latest target. mRunning keeps only one
 * such chain posted at a time.
 */
package info.cd120.module_hx.im.view;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import info.cd120.module_hx.R;

public class RecordPopupWindow extends PopupWindow {

    private View mVoiceHintAnimArea;
    private View mVoiceRcdHitCancelView; // 录音时滑走的view
    private ImageView mVoiceHintAnim; //动画area
    private View mTickRoot;
    private TextView mTicker;
    private TextView mVoiceHintCancelText; // 录音时滑走的提示
    private ImageView mVoiceHintCancelIcon;
    private View mVoiceHintLoading; // 小圆圈的动画
    private View mVoiceHintTooshort; // time is too short
    private TextView mVoiceNormalWording; // 正常显示的文案
    private TextView mWarning;

    public static final int IDLE = 0;
    public static final int PREPARE = 1;
    public static final int RECORDING = 2;
    public static final int CANCEL = 3;
    public static final int TOO_SHORT = 4;
    public static final int ON_TICK = 5;
    public static final int ON_MAX = 6;

    /**
     * Starts at 0, which equals IDLE.
     */
    private int mCurrentStatus;

    /**
     * Seven meter levels, so valid targets are indexes 0 to 6.
     */
    private static final int[] ampIcon = new int[]{R.drawable.hx_amp1,R.drawable.hx_amp2,R.drawable.hx_amp3,R.drawable.hx_amp4,R.drawable.hx_amp5,R.drawable.hx_amp6,R.drawable.hx_amp7};
    private int mCurrentAmp = 0;
    private int mDestinAmp;
    /**
     * True while an mUpdate chain is posted, so displayAmplitude does not start a second one.
     */
    private boolean mRunning;
    private Handler mHandler;

    /**
     * The content view must contain each of these ids, or the matching field stays null and later
     * calls on it fail.
     */
    public RecordPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, false);
        mVoiceHintAnim = getContentView().findViewById(R.id.voice_rcd_hint_anim);
        mVoiceHintAnimArea = getContentView().findViewById(R.id.voice_rcd_hint_anim_area);
        mVoiceRcdHitCancelView = getContentView().findViewById(R.id.voice_rcd_hint_cancel_area);
        mVoiceHintCancelText = getContentView().findViewById(R.id.voice_rcd_hint_cancel_text);
        mVoiceHintCancelIcon = getContentView().findViewById(R.id.voice_rcd_hint_cancel_icon);
        mVoiceHintLoading = getContentView().findViewById(R.id.voice_rcd_hint_loading);
        mVoiceHintTooshort = getContentView().findViewById(R.id.voice_rcd_hint_tooshort);
        mVoiceNormalWording = getContentView().findViewById(R.id.voice_rcd_normal_wording);
        mWarning = getContentView().findViewById(R.id.warning);
        mTickRoot = getContentView().findViewById(R.id.tick_root);
        mTicker = getContentView().findViewById(R.id.ticker);
    }

    // Steps the amplitude icon one level at a time toward the target level
    private Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            // The current level is drawn before the comparison, so the target icon itself is shown
            // once before the chain stops. From 0 to a target of 3 this runs four times: it shows
            // 0, 1, 2 and 3, 60 ms in all.
            mVoiceHintAnim.setBackgroundResource(ampIcon[mCurrentAmp]);
            if (mCurrentAmp == mDestinAmp){
                mRunning = false;
                return;
            }else if(mCurrentAmp < mDestinAmp ){
                mCurrentAmp++;
            }else{
                mCurrentAmp--;
            }
            mHandler.postDelayed(this, 20);
        }

    };
    /**
     * Only the target is changed while a chain runs, so a new value just redirects the stepping
     * already under way. For example, 9 is clamped to 6.
     */
    public void displayAmplitude(int amp){
        mDestinAmp = amp;
        if(mDestinAmp > ampIcon.length -1) mDestinAmp = ampIcon.length -1;
        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one, normally the UI thread.
        if(mHandler==null) mHandler = new Handler();
        if(!mRunning){
            mHandler.post(mUpdate);
            mRunning = true;
        }
    }
    public void updateTick(int tick){
        mTicker.setText(String.valueOf(tick));
    }

    /**
     * Each case makes one area visible and sets the other four to GONE. ON_MAX hides all five and
     * only rewrites the warning text.
     */
    public void switchStatus(int status) {
        // Once the countdown is showing, RECORDING requests are dropped so the ticker stays
        // visible and mCurrentStatus stays ON_TICK. Every other status still switches.
        if (mCurrentStatus == ON_TICK && status == RECORDING)return;
        switch (status) {
            case IDLE:
            case RECORDING:
                mVoiceHintAnimArea.setVisibility(View.VISIBLE);
                mVoiceRcdHitCancelView.setVisibility(View.GONE);
                mVoiceHintLoading.setVisibility(View.GONE);
                mVoiceHintTooshort.setVisibility(View.GONE);
                mTickRoot.setVisibility(View.GONE);
                break;
            case PREPARE:
                mVoiceHintLoading.setVisibility(View.VISIBLE);
                mVoiceHintAnimArea.setVisibility(View.GONE);
                mVoiceRcdHitCancelView.setVisibility(View.GONE);
                mVoiceHintTooshort.setVisibility(View.GONE);
                mTickRoot.setVisibility(View.GONE);
                break;
            case CANCEL:
                mVoiceHintAnimArea.setVisibility(View.GONE);
                mVoiceRcdHitCancelView.setVisibility(View.VISIBLE);
                mVoiceHintLoading.setVisibility(View.GONE);
                mVoiceHintTooshort.setVisibility(View.GONE);
                mTickRoot.setVisibility(View.GONE);
                break;
            case TOO_SHORT:
                mVoiceHintAnimArea.setVisibility(View.GONE);
                mVoiceRcdHitCancelView.setVisibility(View.GONE);
                mVoiceHintLoading.setVisibility(View.GONE);
                mVoiceHintTooshort.setVisibility(View.VISIBLE);
                mTickRoot.setVisibility(View.GONE);
                mWarning.setText("录音时间太短");
                break;

            case ON_TICK:
                mVoiceHintAnimArea.setVisibility(View.GONE);
                mVoiceRcdHitCancelView.setVisibility(View.GONE);
                mVoiceHintLoading.setVisibility(View.GONE);
                mVoiceHintTooshort.setVisibility(View.GONE);
                mTickRoot.setVisibility(View.VISIBLE);
                break;

            case ON_MAX:
                mVoiceHintAnimArea.setVisibility(View.GONE);
                mVoiceRcdHitCancelView.setVisibility(View.GONE);
                mVoiceHintLoading.setVisibility(View.GONE);
                mVoiceHintTooshort.setVisibility(View.GONE);
                mTickRoot.setVisibility(View.GONE);
                mWarning.setText("录音超时");
                break;
            default:
                break;
        }
        // Stored even for values that reach default, which leave every view unchanged.
        mCurrentStatus = status;
    }

    public int getStatus(){
        return mCurrentStatus;
    }
}
