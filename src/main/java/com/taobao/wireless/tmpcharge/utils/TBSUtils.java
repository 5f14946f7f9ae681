/*
 * Wraps the TBS statistics library. init configures environment, key and channel before starting
 * it, and the other methods forward page lifecycle, button click and account events to it;
 * tbsStatistic and buttonClicked make the same call.
 */
package com.taobao.wireless.tmpcharge.utils;

import android.app.Activity;

import com.taobao.statistic.TBS;
import com.taobao.wireless.tmpcharge.ChargeApplication;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;

public class TBSUtils {
	public static final String TBS_CHARGE_MAIN_PAGE_TAG = "ChargePlugin";
	public static final String TBS_CHARGE_ORDER_PAGE_TAG = "ChargePluginOD";

	public static void init() {
		TBS.setEnvironment(ChargeApplication.getContext());
		TBS.setKey("YOUR_APP_KEY", "YOUR_APP_SECRET");
		TBS.setChannel(NetServiceProvider.ttid);
		TBS.init();
	}

	public static void uninit() {
		TBS.uninit();
	}

	public static void tbsStatistic(String tmpLog) {
		TBS.Page.buttonClicked(tmpLog);
	}

	// 界面切换事件
	public static void create(String page) {
		TBS.Page.create(page);
	}

	public static void enter(String page) {
		TBS.Page.enter(page);
	}

	public static void leave(String page) {
		TBS.Page.leave(page);
	}

	public static void destroy(String page) {
		TBS.Page.destroy(page);
	}

	// 按钮事件
	public static void buttonClicked(String key) {
		TBS.Page.buttonClicked(key);
	}

	// 更新用户账户信息
	public static void updateUserAccount(String nickName) {
		TBS.updateUserAccount(nickName);
	}

	/**
	 * 将Activity的类名提取出来
	 * 
	 * @param target Acvitity对象
	 * @return 返回的类名调Activity两个字，如果不满足情况，原样返回
	 */
	public static String getSimpleActivityName(Activity target) {
		// The suffix check ignores case, and the cut always removes eight characters, e.g.
		// "OrderActivity" becomes "Order" and "MainACTIVITY" becomes "Main".
		String ret = target.getClass().getSimpleName();
		if (ret.toLowerCase().endsWith("activity"))
			ret = ret.substring(0, ret.length() - 8);
		return ret;
	}
}
