/*
 * Text message body for the chat list: a single text view inside its own layout. It is styled once
 * at creation according to the binder's direction and given the message body on every bind.
 */
package info.cd120.module_hx.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.db.HytDirectionType;
import info.cd120.module_hx.im.db.entity.HytMessage;

public class TextItemViewBinder extends BaseViewBinder<TextItemViewBinder.TextItem> {

    static class TextItem implements ItemHolder {
        private View view;
        private TextView tv;

        public TextItem(LayoutInflater inflater, ViewGroup parent) {
            view = inflater.inflate(R.layout.hx_chatting_text_item, parent, false);
            tv = view.findViewById(R.id.chat_tv);
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public TextItemViewBinder(Context mContext, HytDirectionType mDirection, ChattingListener listener) {
        super(mContext, mDirection, listener);
    }

    @Override
    protected ItemHolder onCreateItem(LayoutInflater inflater, ViewGroup parent) {
        TextItem item = new TextItem(inflater, parent);
        // Received bubbles get the receive background and black text, while others keep the
        // layout's own background with white text. Styling is done here rather than on each bind
        // because each binder instance has one fixed direction.
        if (mDirection == HytDirectionType.Receive) {
            item.getView().setBackgroundResource(R.drawable.hx_chat_receive_bg);
            item.tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else {
            item.tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
        return item;
    }

    @Override
    protected void onBindItem(ListViewHolder holder, TextItem textItem, HytMessage item) {
        textItem.tv.setText(item.getBody());
    }
}
