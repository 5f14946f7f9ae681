/*
 * Inflates its own layout into this LinearLayout and wires the button to empty the edit field. A
 * caller registers a TextChangedListener through setEditTextWatcher. That listener receives the
 * full text after every edit, including the empty text the clear button produces.
 */
package com.taobao.wireless.tmpcharge.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taobao.wireless.tmpcharge.R;

/**
 * A search box: an edit field and a button that clears it.
 */
public class ButtonEditText extends LinearLayout {

    public interface TextChangedListener {
        /**
         * Called with the whole text after each change.
         */
        void onTextChanged(String currText);
    }

    private EditText mEditText;
    private Button mButton;

    public ButtonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attach set to true places the layout's views inside this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.rc_button_edit_text_view, this, true);
        mEditText = (EditText) findViewById(R.id.rc_id_edittext_edit);
        mButton = (Button) findViewById(R.id.rc_id_edittext_button);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
    }

    /**
     * Each call adds one more watcher and none is ever removed, so calling it twice reports every
     * change twice.
     */
    public void setEditTextWatcher(final TextChangedListener listener) {
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChanged(s.toString());
            }
        });
    }

    public void setEditHint(int resId) {
        mEditText.setHint(resId);
    }
}
