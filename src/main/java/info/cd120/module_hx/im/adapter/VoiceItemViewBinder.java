/*
 * Voice message body for the chat list: a layout chosen by direction, holding an animated voice
 * icon and a duration label. Each bind compares the row's position in the adapter list with the
 * position MediaPlayUtils reports as playing, and starts or stops the animation to match. Messages
 * without a local path are downloaded first, tracked per URL through mTask, with results posted to
 * the main thread via mHandler. Once a path exists, the label, a width based on the duration and a
 * tap handler are set. Tapping either stops the row that is playing or switches playback to this
 * row and refreshes the rows involved.
 */
package info.cd120.module_hx.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.db.HytDatabase;
import info.cd120.module_hx.im.db.HytDirectionType;
import info.cd120.module_hx.im.db.dao.HytMessageDao;
import info.cd120.module_hx.im.db.entity.HytMessage;
import info.cd120.module_hx.im.utils.FileHttpWorker;
import info.cd120.module_hx.im.utils.LocalFileUtils;
import info.cd120.module_hx.im.utils.Md5;
import info.cd120.module_hx.im.utils.MediaPlayUtils;
import info.cd120.module_hx.im.utils.UiUtil;
import info.cd120.module_hx.im.view.CCPAnimImageView;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class VoiceItemViewBinder extends BaseViewBinder<VoiceItemViewBinder.VoiceItem> {

    /**
     * URLs with a download running, removed again on success or failure, so a URL already listed
     * does not start a second download.
     */
    private ArrayMap<String, HytMessage> mTask;
    private Handler mHandler;

    /**
     * Sent messages use the right-hand layout and all others the left-hand one. The icon is told
     * whether it belongs to a received message.
     */
    static class VoiceItem implements ItemHolder {

        private View view;
        private HytDirectionType mType;
        private CCPAnimImageView mChatVoice;
        private TextView mVoiceLength;

        public VoiceItem(HytDirectionType type, LayoutInflater inflater, ViewGroup parent) {
            mType = type;
            if (mType == HytDirectionType.Send) {
                view = inflater.inflate(R.layout.hx_chatting_voice_right_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.hx_chatting_voice_left_item, parent, false);
            }
            mChatVoice = view.findViewById(R.id.chat_voice);
            mVoiceLength = view.findViewById(R.id.voice_length);
            mChatVoice.setDirection(mType == HytDirectionType.Receive);
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public VoiceItemViewBinder(Context mContext, HytDirectionType mDirection, ChattingListener listener) {
        super(mContext, mDirection, listener);
    }

    @Override
    protected ItemHolder onCreateItem(LayoutInflater inflater, ViewGroup parent) {
        return new VoiceItem(mDirection, inflater, parent);
    }

    @Override
    protected void onBindItem(ListViewHolder holder, VoiceItem voiceItem, HytMessage item) {
        MediaPlayUtils instance = MediaPlayUtils.getInstance();
        // Position of the playing row, or -1 after playback is stopped by a tap or finishes. If
        // this row is not that position its animation is stopped. If it is and audio is playing,
        // the animation is started, so a rebind after scrolling keeps the playing row animated.
        int currentPosition = instance.getCurrentPosition();
        // The row's position is found by looking the message up in the adapter's list, the same
        // way playVoice stores it.
        int position = getAdapter().getItems().indexOf(item);

        if (currentPosition != position) {
            voiceItem.mChatVoice.stopVoiceAnimation();
        } else if (instance.isPlaying()) {
            voiceItem.mChatVoice.startVoiceAnimation();
        }

        voiceItem.mChatVoice.setTag(R.id.chat_voice, item.getUrl());
        String path = item.getPath();
        if (TextUtils.isEmpty(path)) {
            resumeVoice(voiceItem, item);
        } else {
            showVoice(voiceItem, item, path);
        }
    }


    private void resumeVoice(VoiceItem voiceItem, HytMessage model) {
        // A recycled row drops the previous message's length and tap until this one's file is in.
        voiceItem.mVoiceLength.setVisibility(View.GONE);
        voiceItem.mChatVoice.setOnClickListener(null);
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mTask == null) {
            mTask = new ArrayMap<>();
        }
        HytMessage pending = mTask.get(model.getUrl());
        if (pending == null) {
            mTask.put(model.getUrl(), model);
            String fileDir = LocalFileUtils.getVoiceFileDir(mContext) + File.separator;
            // The default name is an MD5 of the current time plus .amr. It is replaced by the
            // URL's last path segment whenever the URL has a slash that is not its final
            // character. Example: a URL ending in /voice/a1.amr saves as a1.amr, while one ending
            // in a slash keeps the time-based name.
            String fileName = Md5.md5(String.valueOf(System
                    .currentTimeMillis())) + ".amr";
            String url = model.getUrl();

            int lastIndexOf = url.lastIndexOf("/");
            if (lastIndexOf != -1 && lastIndexOf != (url.length() - 1)) {
                fileName = url.substring(lastIndexOf+1);
            }

            FileHttpWorker.GetInfo info = new FileHttpWorker.GetInfo(model.getUrl(),
                    fileDir + fileName,3);

            FileHttpWorker.INSTANCE.get(info, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String path) {
                    // On success the path is stored on the message and persisted; unlike images,
                    // no image-info row is written.
                    model.setPath(path);
                    HytMessageDao messageDao = HytDatabase.Companion.getMessageDao();
                    messageDao.update(model);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTask.remove(model.getUrl());
                            Object tag = voiceItem.mChatVoice.getTag(R.id.chat_voice);
                            if (!tag.equals(model.getUrl())) return;
                            showVoice(voiceItem, model, path);
                        }
                    });
                    return Unit.INSTANCE;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // A failed download frees its URL, so a later bind tries again.
                    mTask.remove(model.getUrl());
                    return Unit.INSTANCE;
                }
            });
        }
    }

    private void showVoice(VoiceItem voiceItem, HytMessage model, String path) {
        // The duration is shown in seconds with a trailing double quote, so 12 becomes 12". It
        // also sets the icon width: getTimeWidth(12) gives 152 dp, which is then converted to
        // pixels.
        int second = model.getDuration();
        voiceItem.mVoiceLength.setVisibility(View.VISIBLE);
        voiceItem.mVoiceLength.setText(second + "\"");
        voiceItem.mChatVoice.setWidth(UiUtil.INSTANCE.dpToPx(getTimeWidth(second)));
        voiceItem.mChatVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(voiceItem, model);
            }
        });
    }

    /**
     * Works as a toggle. Tapping the playing row stops it and clears the position. Tapping another
     * row stops any current audio, plays this one and refreshes both rows so their animations
     * match. Example: row 4 is playing and row 7 is tapped, so playback stops, 7 plays, the
     * current position becomes 7, and rows 4 and 7 rebind.
     */
    private void playVoice(VoiceItem voiceItem, HytMessage item) {
        MediaPlayUtils instance = MediaPlayUtils.getInstance();
        int previous = instance.getCurrentPosition();

        if (instance.isPlaying()) {
            instance.stop();
        }
        int position = getAdapter().getItems().indexOf(item);
        if (previous == position) {
            // -1 marks that nothing is playing, so rebinding the row stops its animation.
            instance.setCurrentPosition(-1);
            getAdapter().notifyItemChanged(position);
            return;
        }
        //播放完毕回调
        instance.setOnVoicePlayCompletionListener(new MediaPlayUtils.OnVoicePlayCompletionListener() {
            @Override
            public void OnVoicePlayCompletion() {
                // When playback finishes on its own, the position is cleared and this row rebinds,
                // which stops its animation.
                instance.setCurrentPosition(-1);
                getAdapter().notifyItemChanged(position);
            }
        });
        //播放音频
        String path = item.getPath();
        instance.playVoice(path,false);
        voiceItem.mChatVoice.startVoiceAnimation();
        // Recorded before the refreshes below so the rebinds see this row as the playing one.
        instance.setCurrentPosition(position);
        //更新其他item的状态(停止播放状态)
        if (previous != -1) {
            getAdapter().notifyItemChanged(previous);
        }
        //更新当前item的状态(播放状态)
        getAdapter().notifyItemChanged(position);
    }

    /**
     * Bubble width in dp from the duration in seconds. Up to 2 s it is 80. From 3 to 9 s it grows
     * by 9 dp per second (5 s gives 107). From 10 to 59 s it grows by 9 dp per ten seconds (25 s
     * gives 80 + 9 × 9 = 161, and 59 s gives 188). From 60 s on it is 204.
     */
    public static int getTimeWidth(int second) {
        int width;
        if (second <= 2) {
            width = 4 * 20;
        } else if (second < 10) {
            width = 4 * 20 + 9 * (second - 2);
        } else if (second < 60) {
            width = 4 * 20 + 9 * (7 + second / 10);
        } else {
            width = 17 * 12;
        }
        return width;
    }
}
