/*
 * Base fragment whose checkOnScreen reports only whether the fragment is currently added to an
 * activity.
 */
package com.taobao.wireless.tmpcharge.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public final String TAG = "Mytest.BaseFragment";

	/** 通知子Tab清空数据 */
	protected void clearData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected boolean checkOnScreen() {
		return isAdded();
	}
}
