/*
 * Holds one chat row frame. The views shared by every message kind are looked up once by id. The
 * message-specific body, given as an ItemHolder, is kept and added to the content frame.
 */
package info.cd120.module_hx.im.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.cd120.module_hx.R;

public class ListViewHolder extends RecyclerView.ViewHolder{
    private ItemHolder itemHolder;

    protected TextView mTime;
    protected TextView mName;
    protected FrameLayout mContent;
    protected TextView mSystem;
    protected ImageView mPortrait;
    protected ProgressBar mLoading;
    protected ImageView mSendStatus;

    public ListViewHolder(View v) {
        super(v);
        mTime = v.findViewById(R.id.time);
        mName = v.findViewById(R.id.name);
        mSystem = v.findViewById(R.id.system_tip);
        mContent = v.findViewById(R.id.content);
        mPortrait = v.findViewById(R.id.portrait);
        // The spinner has the id status and is returned by getStatus, while mSendStatus is the
        // failure icon.
        mLoading = v.findViewById(R.id.status);
        mSendStatus = v.findViewById(R.id.send_status);
    }

    public ItemHolder getItemHolder() {
        return itemHolder;
    }

    /**
     * BaseViewBinder calls this once, right after inflating the frame. Each call adds another
     * child view, while only the latest holder is kept.
     */
    public void addContent(ItemHolder itemHolder) {
        this.itemHolder = itemHolder;
        mContent.addView(itemHolder.getView());
    }

    public TextView getTime() {
        return mTime;
    }

    public FrameLayout getContent() {
        return mContent;
    }

    public ImageView getPortrait() {
        return mPortrait;
    }

    public ProgressBar getStatus() {
        return mLoading;
    }


}
