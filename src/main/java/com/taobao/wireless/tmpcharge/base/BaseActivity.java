/*
 * Base screen that owns at most one progress dialog at a time and offers toast helpers that can be
 * called from any thread. showProgressDialog dismisses any previous dialog first, cancelling the
 * dialog routes to the onProgressDialogCanceled hook, and onDestroy dismisses it again so it does
 * not outlive the activity.
 */
package com.taobao.wireless.tmpcharge.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;

public class BaseActivity extends FragmentActivity {
	public final String TAG = "Mytest.BaseActivity";

	/**
	 * 通知子类清空数据
	 */
	protected void chearData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showProgressDialog() {
		dismissProgressDialog();
		mPdialog = new ProgressDialog(this);
		mPdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPdialog.setMessage(getResources().getString(
				R.string.progress_mobile_waiting));
		mPdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressDialogCanceled();
			}
		});
		mPdialog.show();
	}

	protected void onProgressDialogCanceled() {
	}

	private ProgressDialog mPdialog;

	public void dismissProgressDialog() {
		if (mPdialog != null) {
			mPdialog.dismiss();
			mPdialog = null;
		}
	}

	/**
	 * Does the same null check and clear as dismissProgressDialog, but posted to the UI thread, so
	 * worker threads can call it.
	 */
	public void dismissProgressDialogInMainThread() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mPdialog != null) {
					mPdialog.dismiss();
					mPdialog = null;
				}
			}
		});
	}

	/**
	 * Posting through runOnUiThread lets worker threads call both toast overloads; the application
	 * context is passed to ChargeUtils.
	 */
	public void showToast(final String desc) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChargeUtils.showToast(getApplicationContext(), desc);
			}
		});
	}

	public void showToast(final int recId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChargeUtils.showToast(getApplicationContext(), recId);

			}
		});
	}
}
