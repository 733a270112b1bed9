/*
 * Base binder for chat message rows in a multitype RecyclerView list. It wraps a message body
 * supplied by a subclass in a shared send or receive frame, then fills in the parts every message
 * has. onCreateViewHolder picks the frame by the binder's fixed direction and asks the subclass
 * for the body once. onBindViewHolder first lets the subclass bind the body, then sets the time
 * header, sender name, portrait and send-status controls, and for text messages a copy action.
 * Tapping a failed message's status icon asks for confirmation and then hands the message to the
 * ChattingListener for resending.
 */
package info.cd120.module_hx.im.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.business.ListItem;
import info.cd120.module_hx.im.db.HytDirectionType;
import info.cd120.module_hx.im.db.HytMessageType;
import info.cd120.module_hx.im.db.HytSendStatusType;
import info.cd120.module_hx.im.db.entity.HytMessage;
import info.cd120.module_hx.im.utils.DateUtils;
import info.cd120.module_hx.im.utils.DialogUtil;
import info.cd120.module_hx.im.utils.ImgUtil;

import me.drakeet.multitype.ItemViewBinder;

public abstract class BaseViewBinder<T extends ItemHolder> extends ItemViewBinder<HytMessage, ListViewHolder> {
    /**
     * Receives confirmed resend requests. It may be null, in which case confirming only dismisses
     * the dialog.
     */
    private ChattingListener listener;

    /**
     * Fixed for each binder instance. It decides which frame layout is inflated, and subclasses
     * read it to style their body views.
     */
    protected HytDirectionType mDirection;
    protected Context mContext;


    public BaseViewBinder(Context mContext, HytDirectionType mDirection, ChattingListener listener) {
        this.mContext = mContext;
        this.mDirection = mDirection;
        this.listener = listener;
    }

    @NonNull
    @Override
    protected ListViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ListViewHolder holder = null;
        if (mDirection == HytDirectionType.Send) {
            holder = new ListViewHolder(inflater.inflate(R.layout.hx_base_chatting_send, parent, false));
        } else {
            holder = new ListViewHolder(inflater.inflate(R.layout.hx_base_chatting_receive, parent, false));
        }
        // The subclass view goes into the content frame. onBindViewHolder later casts
        // holder.getItemHolder() back to T, so onCreateItem must return a T.
        holder.addContent(onCreateItem(inflater, holder.getContent()));
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull ListViewHolder holder, @NonNull HytMessage item) {
        // Adapter position of this row, used to reach the item just before it in the adapter's
        // list.
        int position = getPosition(holder);
        T t = (T) holder.getItemHolder();
        onBindItem(holder, t, item);

        // Hidden first because holders are recycled; without this a row could keep a header that
        // was shown for an earlier message.
        holder.getTime().setVisibility(View.GONE);

        if (position == 0) {
            holder.getTime().setVisibility(View.VISIBLE);
            holder.getTime().setText(DateUtils.getDefDateString(item.getDate().getTime()).trim());
        } else {
            // show the time only when at least three minutes passed since the previous item
            ListItem previous = (ListItem) getAdapter().getItems().get(position - 1);
            // Example: the previous item is at 10:00:00 and this one at 10:02:59. They differ by
            // 179000 ms, under the 180000 ms limit, so no header is shown; at 10:03:00 it appears.
            if (item.getDate().getTime() - previous.timeForOrder() >= 3 * 60 * 1000) {
                holder.getTime().setVisibility(View.VISIBLE);
                holder.getTime().setText(DateUtils.getDefDateString(item.getDate().getTime()).trim());
            }
        }

        String img = item.getImg();
        String name = item.getName();
        if (!TextUtils.isEmpty(name)) {
            holder.mName.setVisibility(View.VISIBLE);
            holder.mName.setText(name);
        } else {
            holder.mName.setVisibility(View.GONE);
        }
        // Portrait and status follow the message's own direction, not the binder's mDirection.
        // Sent messages load a circular avatar from the image URL with a default placeholder,
        // while received ones use the portrait enum's drawable.
        if (item.getDirection() == HytDirectionType.Send) {
            ImgUtil.loadCircle(img, R.drawable.doctor_default, holder.getPortrait());
            HytSendStatusType status = item.getSendStatus();
            // Sending shows only the spinner, Success hides both controls, and Fail shows the
            // failed icon, whose tap opens the resend confirmation.
            switch (status) {
                case Sending:
                    holder.mLoading.setVisibility(View.VISIBLE);
                    holder.mSendStatus.setVisibility(View.GONE);
                    break;
                case Success:
                    holder.mLoading.setVisibility(View.GONE);
                    holder.mSendStatus.setVisibility(View.GONE);
                    break;
                case Fail:
                    holder.mLoading.setVisibility(View.GONE);
                    holder.mSendStatus.setVisibility(View.VISIBLE);
                    holder.mSendStatus.setImageResource(R.drawable.hx_msg_state_failed_resend);
                    holder.mSendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reSendDialog(item);
                        }
                    });
                    break;
            }
        } else {
            holder.getPortrait().setImageResource(item.getPortrait().getResId());
        }

        if (item.getMessageType() == HytMessageType.TEXT) {
            // Only text messages get a long-press handler on the content frame. It opens a dialog
            // with a single item that puts the message body on the clipboard as plain text.
            holder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("温馨提示")
                            .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setPrimaryClip(ClipData.newPlainText("text", item.getBody()));
                                }
                            }).show();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

    }

    /**
     * Shows a confirmation through DialogUtil. When the handler passed to showAlert runs, the
     * message goes to the listener if one is set, and the dialog is then dismissed.
     */
    private void reSendDialog(HytMessage model) {
        DialogUtil.INSTANCE.showAlert(mContext, "是否重新发送该消息？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onResendMessage(model);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Called once per new holder, with the content frame as parent. ListViewHolder.addContent
     * attaches the returned view, so implementations inflate without attaching it themselves.
     */
    protected abstract ItemHolder onCreateItem(LayoutInflater inflater, ViewGroup parent);

    /**
     * Runs at the start of every bind, before the shared header, name, portrait and status are
     * set. It receives the holder's body already cast to T.
     */
    protected abstract void onBindItem(ListViewHolder holder, T t, HytMessage item);

    public interface ChattingListener {
        /**
         * Called with the message the user agreed to resend from the failure icon's dialog.
         */
        void onResendMessage(HytMessage item);
    }
}
