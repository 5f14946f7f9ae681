/*
 * Abstract tab page that a host drives through onSelect and onUnSelect; each call is forwarded to
 * the single registered TabStateChangedListener. A tab can also report updates back through one
 * TagCallbackForSubTabs. Subclasses supply their view through getTableView, and each tab carries a
 * string tag the host can set and read. The soft keyboard is hidden whenever the tab pauses.
 */
package com.taobao.wireless.tmpcharge.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.wireless.tmpcharge.utils.ChargeUtils;

public abstract class TabFragment extends BaseFragment {

	public final String TAG = "Mytest.TabFragment";
	protected TabStateChangedListener mTabStateListener;
	protected TagCallbackForSubTabs mTagCallback;

	public void onSelect(View root) {
		// Nothing happens when no listener is registered or the root view is null.
		if (root != null && mTabStateListener != null) {
			mTabStateListener.onSelected(root);
		}
	}

	public void onUnSelect(View root) {
		if (root != null && mTabStateListener != null) {
			mTabStateListener.onUnSelected(root);
		}
	}

	public void regTabSelecedListener(TabStateChangedListener l) {
		mTabStateListener = l;
	}

	/**
	 * The argument is ignored: any call clears the current listener, even if it differs from l.
	 * unregTabActivityUpdateListener clears its callback the same way.
	 */
	public void unregTabSelecedListener(TabStateChangedListener l) {
		mTabStateListener = null;
	}

	public void regTabActivityUpdateListener(TagCallbackForSubTabs mCallback) {
		this.mTagCallback = mCallback;
	}

	public void unregTabActivityUpdateListener(TagCallbackForSubTabs mCallback) {
		this.mTagCallback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public abstract View getTableView(Context context,
			LayoutInflater inflator, View rootView);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Plain holder for the tag the host assigns; nothing in this class reads it.
	 */
	public String mFragmentTag;

	public String getFragmentTag() {
		return mFragmentTag;
	}

	public void setFragmentTag(String mFragmentTag) {
		this.mFragmentTag = mFragmentTag;
	}

	public static interface TabStateChangedListener {

		public void onSelected(View root);

		public void onUnSelected(View root);

	}

	public static interface TagCallbackForSubTabs {

		public void onUpdate(String name, boolean status);

		public void onDataComplete();

	}

	@Override
	public void onPause() {
		super.onPause();
		ChargeUtils.hideSoftKeyboard(null);
	}

}
