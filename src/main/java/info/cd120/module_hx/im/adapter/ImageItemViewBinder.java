/*
 * Image message body for the chat list, shown in a shaped view whose mask depends on the binder's
 * direction. When a message already has a local file path, the picture is decoded at reduced size,
 * and tapping it opens a preview of all image messages. Otherwise the file is downloaded and its
 * path is saved on the message and in the image-info table. The row is then redrawn on the main
 * thread, but only if it still shows that message's URL. mTask keeps track of running downloads by
 * URL, and mHandler carries download results to the main thread.
 */
package info.cd120.module_hx.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.db.HytDatabase;
import info.cd120.module_hx.im.db.HytDirectionType;
import info.cd120.module_hx.im.db.HytSendStatusType;
import info.cd120.module_hx.im.db.dao.HytImageInfoDao;
import info.cd120.module_hx.im.db.dao.HytMessageDao;
import info.cd120.module_hx.im.db.entity.HytImageInfo;
import info.cd120.module_hx.im.db.entity.HytMessage;
import info.cd120.module_hx.im.utils.FileHttpWorker;
import info.cd120.module_hx.im.utils.LocalFileUtils;
import info.cd120.module_hx.im.utils.Md5;
import info.cd120.module_hx.im.utils.UiUtil;
import info.cd120.module_hx.im.view.ShapedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ImageItemViewBinder extends BaseViewBinder<ImageItemViewBinder.ImageItem> {

    /**
     * Created on the main looper at the first download. Success callbacks post through it before
     * touching views or mTask.
     */
    private Handler mHandler;
    private PreViewListener mListener;
    /**
     * Maps each URL to its message while a download is in flight. An entry is removed when its
     * download succeeds or fails, and a bind for a URL already present starts nothing.
     */
    private ArrayMap<String, HytMessage> mTask;

    static class ImageItem implements ItemHolder {
        private ShapedImageView iv;
        private View view;

        public ImageItem(LayoutInflater inflater, ViewGroup parent) {
            view = inflater.inflate(R.layout.hx_chatting_image_item, parent, false);
            iv = view.findViewById(R.id.chat_iv);
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public ImageItemViewBinder(Context mContext, HytDirectionType mDirection, ChattingListener listener, PreViewListener mListener) {
        super(mContext, mDirection, listener);
        this.mListener = mListener;
    }

    @Override
    protected ItemHolder onCreateItem(LayoutInflater inflater, ViewGroup parent) {
        ImageItem item = new ImageItem(inflater, parent);
        // Received rows get the left bubble mask, and all others get the right one.
        if (mDirection == HytDirectionType.Receive) {
            item.iv.setShapeResID(R.drawable.hx_im_left);
        } else {
            item.iv.setShapeResID(R.drawable.hx_im_right);
        }
        return item;
    }

    @Override
    protected void onBindItem(ListViewHolder holder, ImageItem imageItem, HytMessage item) {
        String path = item.getPath();

        // Tagging the view with the URL lets a finished download check whether this recycled view
        // still belongs to the same message.
        imageItem.iv.setTag(R.id.chat_iv, item.getUrl());
        HytSendStatusType status = item.getSendStatus();
        // A sending image is faded to half opacity and returns to full once it succeeds or fails.
        // A null status leaves the current alpha as it is.
        if (status != null) {
            switch (status) {
                case Sending:
                    imageItem.iv.animate().alpha(.5f);
                    break;
                case Success:
                case Fail:
                    imageItem.iv.animate().alpha(1f);
                    break;
            }
        }

        if (!TextUtils.isEmpty(path)) {
            showImage(imageItem.iv, item);
        } else {
            resumeImage(imageItem.iv, item);
        }
    }


    private void showImage(ImageView iv, HytMessage model) {
        if (model.getPath() != null) {
            // Decoding goes through getSmallBitmap, with 150 dp and 112.5 dp converted to pixels
            // as its size bounds. Only after that is the image made tappable for preview.
            Bitmap bitmap = UiUtil.INSTANCE.getSmallBitmap(model.getPath(), UiUtil.INSTANCE.dpToPx(150), UiUtil.INSTANCE.dpToPx(112.5f));
            iv.setImageBitmap(bitmap);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startImagePreview(model);
                }
            });
        }
    }

    private void resumeImage(ImageView iv, HytMessage model) {
        // A recycled row drops the previous message's picture and tap until this one's file is in.
        iv.setImageDrawable(null);
        iv.setOnClickListener(null);
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mTask == null) {
            mTask = new ArrayMap<>();
        }
        // A URL already in mTask means a download for it is running, so no second one starts and
        // this view stays blank for now.
        HytMessage pending = mTask.get(model.getUrl());
        if (pending == null) {
            mTask.put(model.getUrl(), model);
            // The name is an MD5 of the message id, so each message gets its own file rather than
            // one derived from the URL.
            String fileName = LocalFileUtils.getImageFileDir(mContext) + File.separator
                    + Md5.md5(model.getId()) + ".png";
            FileHttpWorker.GetInfo info = new FileHttpWorker.GetInfo(model.getUrl(),
                    fileName, 3);
            FileHttpWorker.INSTANCE.get(info, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String path) {
                    // Runs when the download succeeds. The saved path goes onto the message, the
                    // message row is updated, and an image-info record built from the path and
                    // message id is inserted before the UI is touched.
                    model.setPath(path);
                    HytMessageDao messageDao = HytDatabase.Companion.getMessageDao();
                    messageDao.update(model);

                    HytImageInfo imageInfo = HytImageInfoDao.Companion.getImageInfo(path, model.getId());
                    HytImageInfoDao imageInfoDao = HytDatabase.Companion.getImageInfoDao();
                    imageInfoDao.insert(imageInfo);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTask.remove(model.getUrl());
                            Object tag = iv.getTag(R.id.chat_iv);
                            // Stops when the view has since been rebound to another URL, so a late
                            // download cannot paint the wrong picture; the path is already stored
                            // for the next bind.
                            if (!tag.equals(model.getUrl())) return;
                            showImage(iv, model);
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

    /**
     * Builds the preview list from every image message the DAO returns, in that order, and finds
     * the tapped message by id. For example, if it is the third one returned, the index is 2. With
     * no match the index stays 0, and with repeated ids the last match wins.
     */
    private void startImagePreview(HytMessage model) {
        HytMessageDao dao = HytDatabase.Companion.getMessageDao();
        List<HytMessage> msgs = dao.getImageMessage();
        List<String> data = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i).getId().equals(model.getId())) {
                index = i;
            }
            data.add(msgs.get(i).getPath());
        }

        if (mListener != null) {
            mListener.onPreview(data, index);
        }

    }

    /**
     * Receives the ordered file paths of all image messages and the index of the tapped one.
     */
    public interface PreViewListener {
        void onPreview(List<String> paths, int index);
    }

}
