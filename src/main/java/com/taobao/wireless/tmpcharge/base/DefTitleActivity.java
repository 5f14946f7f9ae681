/*
 * Base screen that inflates a shared layout holding a title bar, a left title button and an
 * error-page container. Every setContentView overload adds the subclass's content into that root
 * instead of replacing it. Subclasses call the title setters and setLeftBtnListener after
 * onCreate, and can swap a Fragment into the error container with showErrorPage or hide it again;
 * the container starts hidden.
 */
package com.taobao.wireless.tmpcharge.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;

public class DefTitleActivity extends BaseActivity {
	public final String TAG = "com.quad.base.QuadActivity";

	protected ViewGroup rootView;
	protected TextView mCommonTitleView;
	protected Button mCommonTitleLeftBtn;
	private RelativeLayout mErrorPageContainer;

	protected Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.rc_common_view, null);
		// Calls the superclass directly: the overrides below add views into rootView, so using
		// them here would add rootView to itself.
		super.setContentView(rootView);
		mCommonTitleView = (TextView) findViewById(R.id.main_title);
		mCommonTitleLeftBtn = (Button) findViewById(R.id.id_common_title_left_btn);
		mErrorPageContainer = (RelativeLayout) findViewById(R.id.id_error_page_container);
		hideErrorPage();
	}

	/**
	 * Valid only after onCreate; before it, mCommonTitleView is null.
	 */
	public void setTitle(String newTitle) {
		mCommonTitleView.setText(newTitle);
	}

	@Override
	public void setTitle(int resId) {
		mCommonTitleView.setText(resId);

	}

	public void setLeftBtnListener(View.OnClickListener btnListener) {
		mCommonTitleLeftBtn.setOnClickListener(btnListener);
	}

	@Override
	public final void setContentView(int layoutResID) {
		// Ignored until onCreate has built rootView; inflating against rootView with attach false
		// gives the content its layout params, and addView attaches it once.
		if (rootView != null) {
			rootView.addView(LayoutInflater.from(this).inflate(layoutResID,
					rootView, false));
		}
	}

	public final void setContentView(int layoutResID, boolean isRemoveAll) {
		if (rootView != null) {
			if (isRemoveAll) {
				// Removes every child of rootView, including the title the common layout placed
				// there. The error page container is put back, so showErrorPage still has it.
				rootView.removeAllViews();
				rootView.addView(mErrorPageContainer);
			}
			rootView.addView(LayoutInflater.from(this).inflate(layoutResID,
					rootView, false));
		}
	}

	@Override
	public final void setContentView(View view) {
		if (rootView != null) {
			rootView.addView(view);
		}
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		if (rootView != null) {
			rootView.addView(view, params);
		}
	}

	/**
	 * 显示异常页面,设置为protect只能子类调用
	 * 
	 * @param errorFragment
	 */
	protected void showErrorPage(Fragment errorFragment) {
		// A null fragment leaves the container untouched; commitAllowingStateLoss lets this run
		// even after the activity state was saved, at the cost of the change possibly not being
		// restored.
		if (errorFragment != null) {
			mErrorPageContainer.setVisibility(View.VISIBLE);
			FragmentTransaction fT = getSupportFragmentManager()
					.beginTransaction();
			fT.replace(R.id.id_error_page_container, errorFragment);
			fT.commitAllowingStateLoss();
		}
	}

	/**
	 * 隐藏异常页面,设置为protect只能子类调用
	 */
	protected void hideErrorPage() {
		mErrorPageContainer.setVisibility(View.GONE);
	}

}
