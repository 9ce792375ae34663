/*
 * Shows an input bar for editing a text sticker's text and drives the soft keyboard with it.
 * showEditLayout fills the field, shows the bar and raises the keyboard. Send hands any non-empty
 * text to the listener and then runs the close path, which hides the keyboard, hides the bar and
 * clears the edit. The host must call setActivity before the keyboard can be shown or hidden. It
 * also forwards keyboard show and hide events to onKeyBoardShow and onKeyBoardHide.
 */
package com.video.editor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.video.editor.cool.R;

/** The input bar that edits a text sticker's text over the keyboard: close, the text, send. */
public class TextStickerEditLayout extends FrameLayout {
    public View inputLayout;
    public View closeButton;
    private final EditText editText;
    private Activity activity;
    private TextSticker editing;
    private OnTextSendListener onTextSendListener;

    public interface OnTextSendListener {
        void onTextSend(String text);
    }

    public TextStickerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_text_sticker_input, this);
        inputLayout = findViewById(R.id.text_input_layout);
        closeButton = findViewById(R.id.text_input_close);
        editText = findViewById(R.id.text_input_edit);
        closeButton.setOnClickListener(v -> {
            keyboard(false);
            inputLayout.setVisibility(GONE);
            resetEditing();
        });
        findViewById(R.id.text_input_send).setOnClickListener(v -> {
            // Empty text is never sent, but the bar still closes below.
            if (onTextSendListener != null && editText.length() > 0) {
                onTextSendListener.onTextSend(editText.getText().toString());
            }
            // Reusing the close click makes send and close end in the same state: keyboard down,
            // bar gone, edit cleared.
            closeButton.performClick();
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnTextSendListener(OnTextSendListener listener) {
        onTextSendListener = listener;
    }

    /** Opens the bar on sticker's text, with the keyboard. */
    public void showEditLayout(String text, TextSticker sticker) {
        editing = sticker;
        editText.setText(text);
        // Selecting everything lets the first keystroke replace the old text.
        editText.selectAll();
        inputLayout.setVisibility(VISIBLE);
        keyboard(true);
    }

    public void onKeyBoardShow() {
        // Only an edit in progress reopens the bar. After resetEditing, a keyboard raised for some
        // other field leaves it hidden.
        if (editing != null) {
            inputLayout.setVisibility(VISIBLE);
        }
    }

    /** The keyboard put away ends the edit. */
    public void onKeyBoardHide() {
        // The check stops a hide that arrives after the bar has closed from running the close path
        // a second time.
        if (inputLayout.getVisibility() == VISIBLE) {
            closeButton.performClick();
        }
    }

    public void resetEditing() {
        editing = null;
        editText.setText("");
    }

    private void keyboard(boolean show) {
        // With no activity set, the keyboard is left alone, but the bar still shows and hides.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
