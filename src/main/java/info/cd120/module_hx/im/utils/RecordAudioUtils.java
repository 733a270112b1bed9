/*
 * Drives press-and-hold voice recording on an anchor view. The touch listener set by show checks,
 * in order, the enable flag, a 300 ms debounce and the record permission. It then starts a
 * MediaRecorder that writes to a new timestamped file and shows a popup for status, level and
 * countdown. Three loops share the recorder, file and popup: the visualizer on the main handler
 * every 150 ms, the timer on its own HandlerThread every second, and onInfo when the 60 s cap is
 * hit. Either the release or the cap hands the file path to the AudioRecordListener.
 */
package info.cd120.module_hx.im.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.utils.permissions.Permission;
import info.cd120.module_hx.im.utils.permissions.RxPermissions2;
import info.cd120.module_hx.im.view.RecordPopupWindow;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Press-and-hold voice recorder on the anchor view. Touch down starts recording and touch up stops
 * it. Sliding up switches to CANCEL, which discards the file on release.
 */
public class RecordAudioUtils implements MediaRecorder.OnInfoListener, Handler.Callback {

    private RecordPopupWindow mPopupWindow;
    private AudioRecordListener mListener;
    /**
     * The current recording's file. A new one is created on each press.
     */
    private File mFile;
    private MediaRecorder mRecorder = null;
    /**
     * The handler is created on the thread that starts recording, the UI thread for touches. It
     * runs the visualizer, the delayed popup dismiss and the countdown updates.
     */
    private Handler mHandler;
    /**
     * A fresh thread is created for each recording because stopRecord quits it and sets it to
     * null.
     */
    private HandlerThread mTimerThread;
    /**
     * Set when the 60 s cap ends a recording, so the release and moves of that press are ignored.
     * The next initMediaRecorder clears it.
     */
    private boolean mTimeOut;
    //秒
    private static final int MAX_DURATION = 60;
    private View mAnchor;
    private Context mContext;
    // 监控手指活动
    private float mDownY;
    /**
     * Requires the context to be a FragmentActivity, which the constructor casts to.
     */
    private RxPermissions2 rxPermissions;
    /**
     * True while a permission request is pending, so repeated touches don't stack further
     * requests.
     */
    private boolean isRequesting;
    private Handler mTimerHandler;
    /**
     * Time of the last release. Events within 300 ms after it are swallowed.
     */
    private long mLastEvent;
    private boolean enable = true;
    private AlertDialog mWarnDialog;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * One popup is built here and reused for every recording of this instance.
     */
    private RecordAudioUtils(Context context, View anchor) {
        mAnchor = anchor;
        mContext = context;
        rxPermissions = new RxPermissions2((FragmentActivity) mContext);
        mPopupWindow = new RecordPopupWindow(View.inflate(mContext, R.layout.hx_voice_rcd_hint_window2, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Unlike ImagePicker, each call returns a new instance with its own popup and recorder.
     */
    public static RecordAudioUtils with(Context context, View anchor) {
        return new RecordAudioUtils(context, anchor);
    }

    public void show() {
        // Replaces any touch listener on the anchor. Every path returns true, so the anchor
        // consumes all of its touch events.
        mAnchor.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("CheckResult")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!enable) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    }
                    // While disabled, every event is consumed and nothing is recorded.
                    return true;
                }

                // 防抖动
                if (System.currentTimeMillis() - mLastEvent < 300) {
                    // This also swallows the press that follows a quick release, so a new
                    // recording can't start right away.
                    return true;
                }

                // 获得权限
                if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
                    // Without the permission nothing is recorded. The first touch starts one
                    // request, and later touches are swallowed until its result clears
                    // isRequesting.
                    if (isRequesting) {
                        return true;
                    }
                    isRequesting = true;
                    rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            isRequesting = false;

                            // The alert is shown only when the permission was denied and the
                            // system will no longer ask for it again.
                            if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                                showPermissionAlert();
                            }
                        }
                    });
                    // The gesture that triggered the request is consumed, so the user has to press
                    // again after granting.
                    return true;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        MediaPlayUtils.checkStatus();
                        // The raw press position is kept so that ACTION_MOVE can measure the
                        // upward slide from it.
                        mDownY = event.getRawY();
                        mPopupWindow.switchStatus(RecordPopupWindow.PREPARE);
                        // Plays the start cue before the recorder opens the microphone.
                        readyOperation();

                        initMediaRecorder();

                        mPopupWindow.switchStatus(RecordPopupWindow.RECORDING);
                        mPopupWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Stamped before the early return, so the debounce also applies after a
                        // timed-out recording.
                        mLastEvent = System.currentTimeMillis();

                        // After a timeout, onInfo has already stopped the recording and reported
                        // it. mFile is null only if no press has reached initMediaRecorder.
                        if (mTimeOut || mFile == null) return true;
                        // The recorder is stopped first so the file is finished before its length
                        // and duration are read.
                        stopRecord();
                        if (mFile.exists() && mFile.length() > 0) {
                            // CANCEL means the finger slid up, so the recording is
                            // discarded.
                            if (mPopupWindow.getStatus() == RecordPopupWindow.CANCEL) {
                                mFile.delete();
                                mPopupWindow.dismiss();
                            } else {
                                int seconds = getVoiceDuration(mFile.getAbsolutePath());
                                // Recordings under 500 ms come back as 0; they are deleted and
                                // TOO_SHORT is shown briefly.
                                if (seconds == 0) {
                                    mFile.delete();
                                    warning(RecordPopupWindow.TOO_SHORT);
                                } else {
                                    complete();
                                    mPopupWindow.dismiss();
                                }
                            }

                        } else {
                            // A missing or empty file is treated like a too-short recording.
                            mFile.delete();
                            warning(RecordPopupWindow.TOO_SHORT);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mTimeOut)
                            return true;
                        float y = event.getRawY();
                        // Sliding more than 20dp above the press point selects CANCEL. Moving
                        // back restores RECORDING.
                        if (mDownY - y > UiUtil.INSTANCE.dpToPx(20)) {
                            mPopupWindow.switchStatus(RecordPopupWindow.CANCEL);
                        } else {
                            mPopupWindow.switchStatus(RecordPopupWindow.RECORDING);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 权限未打开提示
     */
    private void showPermissionAlert() {
        // The dialog is built once and reused, and it is not shown again while already visible.
        if (mWarnDialog == null) {
            mWarnDialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
                    .setMessage("录音权限拒绝。\n\n请在（设置-应用程序-华医通医生版-权限）手动打开录音权限。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                            // The settings screen is opened only if an activity resolves the
                            // intent, which avoids an ActivityNotFoundException.
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                mContext.startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    })
                    .create();
        }

        if (!mWarnDialog.isShowing()) {
            mWarnDialog.show();
        }
    }


    public boolean isRecording() {
        // Popup visibility stands in for the recording state, so this stays true during the
        // one-second TOO_SHORT warning.
        return mPopupWindow.isShowing();
    }


    public void setAudioRecorderListener(AudioRecordListener listener) {
        mListener = listener;
    }

    /**
     * Returns whole seconds, rounded: 1499 ms gives 1 and 1500 ms gives 2. Anything under 500 ms,
     * or no duration at all, gives 0.
     */
    public synchronized static int getVoiceDuration(String path) {
        // Static and synchronized, so calls from the timer thread in handleMessage and from the UI
        // thread on release run one at a time.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // Errors from release are ignored because the duration string has already been read.
            mmr.release();
        } catch (Exception e) {

        }
        // A file with no readable duration, e.g. one still being written, counts as under 500 ms.
        if (durationStr == null) return 0;
        double millis = Double.parseDouble(durationStr);
        //录音时间小于0.5秒为无效
        return millis < 500 ? 0 : (int) Math.round(millis / 1000);
    }

    private void complete() {
        // Nothing is reported when no listener is set. The file is still kept.
        if (mListener != null && mFile != null)
            mListener.onAudioComplete(mFile.getAbsolutePath());
    }

    private void warning(int status) {
        mPopupWindow.switchStatus(status);
        // The warning stays for one second, then the popup is dismissed on the main handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.dismiss();
            }
        }, 1000);
    }


    private synchronized void initMediaRecorder() {
        // Each press gets a file named by the current time in milliseconds inside the voice
        // directory.
        mFile = new File(LocalFileUtils.getVoiceFileDir(mContext) + File.separator
                + String.valueOf(System.currentTimeMillis()) + ".amr");
        // The recorder, main handler and timer thread are created only when no recorder exists.
        // That is the case at first use, after stopRecord, and after a failed setup.
        if (mRecorder == null) {
            // A dismiss still pending from the last warning would hide this recording's popup.
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            mRecorder = new MediaRecorder();
            mHandler = new Handler();
            mTimerThread = new HandlerThread("RecordTimer");
        }

        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. Otherwise it throws an IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            // 60 × 1000 = 60000 ms. When that length is reached, the recorder reports
            // MAX_DURATION_REACHED to onInfo.
            mRecorder.setMaxDuration(MAX_DURATION * 1000);
            mRecorder.setOnInfoListener(this);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // If setup fails, the recorder is released and dropped and the popup hidden; no timer
            // starts, as stopRecord would not stop it.
            mRecorder.release();
            mRecorder = null;
            mPopupWindow.dismiss();
            mTimeOut = false;
            return;
        }
        // The timer thread starts only after the recorder has started, and its first tick is sent
        // at once.
        mTimerThread.start();
        mTimerHandler = new Handler(mTimerThread.getLooper(), this);
        mTimerHandler.sendMessage(mTimerHandler.obtainMessage());
        // Starts the level display, which reschedules itself every 150 ms.
        mHandler.post(mUpdateVisualizer);
        mTimeOut = false;
        // The screen is kept on for the length of the recording, and stopRecord turns this off
        // again.
        mAnchor.setKeepScreenOn(true);
    }

    private synchronized void stopRecord() {
        // Does nothing when no recorder exists, so the release that follows a timeout doesn't stop
        // anything twice.
        if (mRecorder != null) {

            try {
                // stop throws if no valid audio has been captured yet. That error is ignored, and
                // the recorder is released either way.
                mRecorder.stop();
            } catch (Exception e) {

            }
            mRecorder.release();
            mRecorder = null;
            // Removing the visualizer and quitting the timer thread ends both loops. Pending timer
            // ticks are dropped with the thread.
            mHandler.removeCallbacks(mUpdateVisualizer);
            mTimerThread.quit();
            mTimerThread = null;
            mAnchor.setKeepScreenOn(false);
        }
    }

    private Runnable mUpdateVisualizer = new Runnable() {
        @Override
        public void run() {
            if (mRecorder == null) return;
            // getMaxAmplitude returns the peak since the last call, from 0 to 32767. Example:
            // 32767 / 600 = 54, and 20·log10(54) ≈ 34.6 gives 34, which is displayed as 34 / 4 =
            // 8. Values of 1 or less display 0.
            int amp = mRecorder.getMaxAmplitude() / 600;
            int db = 0;
            if (amp > 1) {
                db = (int) (20 * Math.log10(amp));
            }
            mPopupWindow.displayAmplitude(db / 4);
            mHandler.postDelayed(this, 150);
        }
    };

    private static final int TONE_LENGTH_MS = 200;
    private static final float TONE_RELATIVE_VOLUME = 100.0F;
    private ToneGenerator mToneGenerator;
    /**
     * The lock guards creating the tone generator and starting the tone together.
     */
    private Object mToneGeneratorLock = new Object();

    /**
     * Start cue: a beep for 200 ms plus a 50 ms vibration.
     */
    private void readyOperation() {
        playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
        // The stop is posted on a handler bound to the calling thread, 200 ms after the tone
        // starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTone();
            }
        }, TONE_LENGTH_MS);
        vibrate(50);
    }

    public void playTone(int tone, int durationMs) {
        synchronized (mToneGeneratorLock) {
            // The generator is created lazily. If creation failed, nothing plays and creation is
            // tried again on the next call.
            this.initToneGenerator();
            if (this.mToneGenerator != null) {
                this.mToneGenerator.startTone(tone, durationMs);
            }
        }
    }

    public synchronized void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Runs without the lock and does nothing when no generator exists.
     */
    public void stopTone() {
        if (this.mToneGenerator != null) {
            this.mToneGenerator.stopTone();
        }
    }

    private void initToneGenerator() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (this.mToneGenerator == null) {
            try {
                // The tone follows the music stream's current level, e.g. 7 of 15 gives
                // volume 46.
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = (int) (TONE_RELATIVE_VOLUME * ((float) streamVolume / streamMaxVolume));
                this.mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
            } catch (RuntimeException e) {
                // The ToneGenerator constructor throws a RuntimeException when no tone generator
                // is available. It stays null so the next call tries again.
                this.mToneGenerator = null;
            }
        }

    }

    /**
     * 最长时间达到提示
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // mTimeOut is set first so that the finger's later release is ignored. The recording is
        // then stopped and the full-length file is reported.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            mTimeOut = true;
            stopRecord();
            mPopupWindow.dismiss();
            complete();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the timer thread. Until the recorder has written data, it polls again every
        // second without computing a duration.
        if (!mFile.exists() || mFile.length() == 0) {
            mTimerHandler.sendMessageDelayed(Message.obtain(), 1000);
            return true;
        }
        // 计算剩余秒数

        int curr = getVoiceDuration(mFile.getAbsolutePath());
        // The countdown shows for the last 10 seconds, e.g. 52 s recorded shows 8. It only replaces
        // RECORDING or ON_TICK, so the cancel prompt is kept. Ticking stops once rest reaches 0.
        int rest = MAX_DURATION - curr;
        // Popup changes are posted to the main handler because the popup is a view and must be
        // updated on the UI thread.
        if (rest <= 10) {
            // 提示即将告终
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindow.getStatus() == RecordPopupWindow.RECORDING ||
                            mPopupWindow.getStatus() == RecordPopupWindow.ON_TICK) {
                        mPopupWindow.switchStatus(RecordPopupWindow.ON_TICK);
                        mPopupWindow.updateTick(rest);
                    }
                }
            });
        }


        // Once rest reaches 0, no more ticks are sent, and the 60 s cap in onInfo ends the
        // recording.
        if (rest > 0) {
            mTimerHandler.sendMessageDelayed(Message.obtain(), 1000);
        }

        return true;
    }

    /**
     * Receives the absolute path of a finished recording, either on release or when the 60 s cap
     * is hit.
     */
    public interface AudioRecordListener {
        void onAudioComplete(String path);
    }
}
