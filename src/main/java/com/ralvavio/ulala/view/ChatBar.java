/*
 * A chat input bar inflated from the chat_bar layout, with a text field, a send button and a
 * danmaku checkbox. Tapping send, or any editor action, passes non-empty text and the danmaku flag
 * to the ChatBarListener. The checkbox sets that flag and switches the hint. After construction it
 * registers with SoftKeyboardResizer so that a hidden keyboard is reported to the listener.
 * showBar and hideBar switch visibility, focus and the soft keyboard together.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.SoftKeyboardResizer;

public class ChatBar extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, SoftKeyboardResizer.KeyboardListener {
    /**
     * Either 0 or 1, set by the checkbox and passed unchanged to onSend.
     */
    private int danmaku = 0;
    private Context context;
    private EditText input;
    private View sendButton;
    /**
     * Used only in the hint, and only when greater than 0.
     */
    private int danmakuPrice;
    private ChatBar.ChatBarListener listener;

    public ChatBar(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public ChatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }

    public ChatBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }

    /**
     * Hiding the soft keyboard is reported to the listener.
     */
    public void onKeyboardHidden() {
        if(this.listener != null) {
            this.listener.onKeyboardHidden();
        }

    }

    /**
     * Show requests the keyboard with SHOW_IMPLICIT; hide uses the view's window token with
     * HIDE_NOT_ALWAYS. Returns whatever the InputMethodManager reports.
     */
    public boolean toggleSoftInput(View view, boolean show) {
        boolean result = false;

        try {
            if(view != null) {
                InputMethodManager imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The method returns false when the view is null or the call throws.
                result = show?imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                        :imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public void initViews() {
        inflate(this.context, R.layout.chat_bar, this);
        this.input = (EditText)this.findViewById(R.id.edit);
        this.sendButton = this.findViewById(R.id.send);
        ((CheckBox)this.findViewById(R.id.danmaku_switch)).setOnCheckedChangeListener(this);
        this.sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String text = ChatBar.this.input.getText().toString();
                // Empty text is ignored. The field is not cleared here; the listener receives the
                // EditText itself along with the text.
                if(!TextUtils.isEmpty(text) && ChatBar.this.listener != null) {
                    ChatBar.this.listener.onSend(ChatBar.this.input, text, ChatBar.this.danmaku);
                }

            }
        });
        this.input.setOnEditorActionListener(this);
        // Registration is posted to run later on the main loop rather than in the constructor. If
        // the context is not an Activity, the cast throws, the exception is swallowed, and
        // keyboard-hidden events never arrive.
        this.post(new Runnable() {
            public void run() {
                try {
                    SoftKeyboardResizer.attach((Activity)ChatBar.this.getContext(), ChatBar.this);
                } catch (Exception e) {
                }

            }
        });
    }

    public void disableInput() {
        this.input.setEnabled(false);
        this.sendButton.setEnabled(false);
    }

    public void enableInput() {
        this.input.setEnabled(true);
        this.sendButton.setEnabled(true);
    }

    public void showBar() {
        // The bar becomes visible before requesting focus, because a GONE view cannot take focus.
        this.setVisibility(VISIBLE);
        this.input.requestFocus();
        this.toggleSoftInput(this.input, true);
    }

    public void hideBar() {
        this.input.clearFocus();
        this.toggleSoftInput(this.input, false);
        this.setVisibility(GONE);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            // With a price of 5, the hint is danmaku_hint formatted with 5. With no price set,
            // checking the box leaves the hint as it was.
            if(this.danmakuPrice > 0) {
                this.input.setHint(String.format(this.context.getString(R.string.danmaku_hint), new Object[]{Integer.valueOf(this.danmakuPrice)}));
            }

            this.danmaku = 1;
        } else {
            this.input.setHint(R.string.hint_chat_bar);
            this.danmaku = 0;
        }

    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action acts as a tap on send. Returning true consumes it, so the keyboard's
        // default action does not run.
        this.sendButton.callOnClick();
        return true;
    }

    public void setDanmaPrice(int price) {
        this.danmakuPrice = price;
    }

    public void setListener(ChatBar.ChatBarListener listener) {
        this.listener = listener;
    }

    public interface ChatBarListener {
        void onSend(EditText input, String text, int danmaku);

        void onKeyboardHidden();
    }
}
