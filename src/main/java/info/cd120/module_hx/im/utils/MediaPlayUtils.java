package info.cd120.module_hx.im.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One MediaPlayer for voice messages. currentPosition is the adapter index of the row that is
 * playing (-1 for none); the list keeps it up to date.
 */
public class MediaPlayUtils {
    private static final String TAG = "MediaPlayUtils";
    private static MediaPlayUtils sInstance;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private int mCurrentPosition = -1;
    private OnVoicePlayCompletionListener mListener;

    public static synchronized MediaPlayUtils getInstance() {
        if (sInstance == null) sInstance = new MediaPlayUtils();
        return sInstance;
    }

    /** Stops any playback first, e.g. before recording starts. */
    public static void checkStatus() {
        getInstance().stop();
    }

    private MediaPlayUtils() {
        mPlayer.setOnCompletionListener(mp -> notifyCompletion());
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
        mListener = listener;
    }

    /**
     * Plays the file at path from the start. A file that cannot be played ends right after the
     * caller's current main-thread work, so the caller can mark its row first.
     */
    public void playVoice(String path, boolean looping) {
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setLooping(looping);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path, e);
            mPlayer.reset();
            new Handler(Looper.getMainLooper()).post(this::notifyCompletion);
        }
    }

    /** Stops playback; if something was playing, the completion listener hears of it. */
    public void stop() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
            notifyCompletion();
        }
    }

    private void notifyCompletion() {
        if (mListener != null) mListener.OnVoicePlayCompletion();
    }

    public interface OnVoicePlayCompletionListener {
        void OnVoicePlayCompletion();
    }
}
