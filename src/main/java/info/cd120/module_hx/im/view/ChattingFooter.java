/*
 * A chat input bar built as a vertical LinearLayout: an inflated row of mode toggle, text field,
 * voice button, attach button and send button, then a one-pixel divider, then a FuncPager panel of
 * function items. The toggle swaps the text field for a voice button driven by RecordAudioUtils,
 * the attach button opens or closes the panel, and typing swaps the attach button for the send
 * button. mMode is the state that switchMode flips and onClick reads. Sent text, finished
 * recording paths and panel item tags all leave through one EventListener set by setListener;
 * while none is set they are dropped.
 */
package info.cd120.module_hx.im.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import info.cd120.module_hx.R;
import info.cd120.module_hx.im.utils.RecordAudioUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChattingFooter extends LinearLayout implements View.OnClickListener, RecordAudioUtils.AudioRecordListener {
    /**
     * Tag of the item that setFuncs always puts first in the panel; onFuncItemClick receives it
     * when that item is tapped.
     */
    public static final String FUNC_IMG = "img";
    private ImageView mModeToggle;
    private EditText mInput;
    private Button mVoiceButton;
    private ImageView mExpand;
    private Button mSendButton;
    /**
     * False while the text field is shown, true while the voice button is shown; only switchMode
     * changes it.
     */
    private boolean mMode;
    private RecordAudioUtils mAudioUtils;
    private List<FuncPanel.Item> mDatas;
    private FuncPager mPager;
    private EventListener mListener;

    public ChattingFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChattingFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // Inflated without attaching and then added, so this row is child 0, ahead of the divider
        // and the pager added below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hx_chatting_footer, this, false);

        mModeToggle = view.findViewById(R.id.chat_voice_toggle);
        mExpand = view.findViewById(R.id.chatting_attach_btn);
        mInput = view.findViewById(R.id.chatting_content_et);
        mVoiceButton = view.findViewById(R.id.voice_record_bt);
        mSendButton = view.findViewById(R.id.chatting_send_btn);
        addView(view);
        mExpand.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        view.findViewById(R.id.chat_voice_group).setOnClickListener(this);

        View divider = new View(getContext());
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hx_cdddcdc));
        // The height is 1 raw pixel, not dp, so the divider stays one pixel thick on every screen
        // density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mPager = new FuncPager(getContext());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text shows send and hides attach, and clearing the field restores
                // attach, so after the first edit only one of the two is visible.
                if (editable.toString().length() > 0) {
                    mSendButton.setVisibility(VISIBLE);
                    mExpand.setVisibility(GONE);
                } else {
                    mSendButton.setVisibility(GONE);
                    mExpand.setVisibility(VISIBLE);
                }
            }
        });

        mInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus closes the panel, so the panel and the keyboard are not opened
                // together; losing focus does nothing.
                if (hasFocus) {
                    mPager.show(false);
                }
            }
        });

        mAudioUtils = RecordAudioUtils.with(getContext(), mVoiceButton);
        mAudioUtils.show();
        mAudioUtils.setAudioRecorderListener(this);

        mDatas = new ArrayList<>();
        mPager.setItemClickListener(new FuncPanel.ItemClickListener() {
            @Override
            public void onItemClick(@NotNull String s) {
                if (mListener != null) {
                    mListener.onFuncItemClick(s);
                }
            }
        });
    }

    /**
     * Example: passing items A and B gives the panel [image, A, B], and an empty list leaves only
     * the image item; a repeated FUNC_IMG tag in the list is not filtered out.
     */
    public void setFuncs(List<FuncPanel.Item> list) {
        mDatas.clear();
        mDatas.add(new FuncPanel.Item("图片", R.drawable.hx_im_img, FUNC_IMG));
        mDatas.addAll(list);
        mPager.setData(mDatas);
    }

    public void setListener(EventListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns true when the back press was used to close the panel, and false when the caller
     * should handle it.
     */
    public boolean onBackPress() {
        if (mPager.isShow()) {
            mPager.show(false);
            return true;
        }

        return false;
    }

    public void setText(String text) {
        mInput.setText(text);
    }

    public String getText() {
        return mInput.getText().toString();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.chat_voice_group) {
            switchMode();
        } else if (id == R.id.chatting_attach_btn) {
            // Attach taps are ignored while a recording is in progress.
            if (mAudioUtils.isRecording()) {
                return;
            }
            hideSoft();
            if (!mPager.isShow()) {
                // Voice mode is left first so the text field comes back; switchMode also closes
                // the pager, which is reopened just after.
                if (mMode) {
                    switchMode();
                }

                // Dropping focus means the next tap on the field gains focus again, and the focus
                // listener then closes the panel.
                mInput.clearFocus();
                mPager.show(true);
            } else {
                mPager.show(false);
            }
        } else if (id == R.id.chatting_send_btn) {
            // The text is read before the field is cleared; the clear fires the watcher, which
            // hides send and shows attach again.
            String text = mInput.getText().toString();
            mInput.setText("");
            if (mListener != null) {
                mListener.onText(text);
            }
        }
    }

    /**
     * Acts only when the context is an Activity; with nothing focused, a new unattached View is
     * used as the source of the window token.
     */
    private void hideSoft() {
        if (getContext() instanceof Activity) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Activity ac = (Activity) getContext();
            View view = ac.getCurrentFocus();
            if (view == null) view = new View(ac);
            if (im != null)
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The views are set from the old mMode and the flag is flipped last. Example: with mMode false
     * the voice button is shown and mMode ends true.
     */
    private void switchMode() {
        if (mMode) {
            mModeToggle.setImageResource(R.drawable.hx_bg_im_voice);
            mInput.setVisibility(VISIBLE);
            mVoiceButton.setVisibility(GONE);
        } else {
            mModeToggle.setImageResource(R.drawable.hx_bg_im_text);
            mInput.setVisibility(GONE);
            mVoiceButton.setVisibility(VISIBLE);
        }

        hideSoft();
        mPager.show(false);

        mMode = !mMode;
    }


    @Override
    public void onAudioComplete(String path) {
        if (mListener != null) {
            mListener.onAudio(path);
        }
    }

    public interface EventListener {
        void onText(String text);

        void onAudio(String path);

        void onFuncItemClick(String tag);
    }
}
