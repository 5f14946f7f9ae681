/*
 * A button that wires its own click handling: each click reports a control click named
 * "title_back" and then closes the screen hosting it, when its context is an Activity.
 */
package com.taobao.wireless.tmpcharge.account;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class LoginBackButtonView extends Button {

	public LoginBackButtonView(Context context) {
		this(context, null);
	}

	public LoginBackButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoginBackButtonView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TBS.Page.ctrlClicked(CT.Button, "title_back");
				// With any other context, such as an application context, the click is still
				// reported but nothing closes.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

}
