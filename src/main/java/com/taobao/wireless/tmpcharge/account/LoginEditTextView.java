/*
 * An edit text that keeps itself focusable by touch and, on every touch, hides the soft keyboard
 * if the input method is active, then takes focus before normal touch handling runs.
 */
package com.taobao.wireless.tmpcharge.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class LoginEditTextView extends EditText {

	public LoginEditTextView(Context context) {
		this(context, null);
	}

	public LoginEditTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoginEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/*
	 * 触摸时隐藏软键盘并获取焦点
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager _manager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument asks whether the input method is active at all, not only for
		// this view.
		if (_manager.isActive())
			_manager
					.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		requestFocus();
		// Passing the event on keeps cursor placement and selection working after the keyboard is
		// hidden.
		return super.onTouchEvent(event);
	}
}
