/*
 * Receives pay result codes from AlipayHelper and closes the owning activity when a payment ends.
 * A service success or the web-page finish closes it on the UI thread. Fail and interrupt codes
 * are swallowed, and every other code goes to normal Handler dispatch.
 */
package com.taobao.wireless.tmpcharge.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.taobao.wireless.tmpcharge.utils.LogUtils;

import java.util.ArrayList;

public class PayFinishHandler extends Handler{
    public static final String PAY_FINISHED_NEED_TO_LOGIN = "need_to_login";
    public static final String PAY_FINISHED_BACK_TO_FIRST_PAGE = "back_to_first_page";

    private Activity mActivity = null;

    private ArrayList<String> mChargeItemsInfos = new ArrayList<String>();

    public PayFinishHandler(Activity parentActivity) {
        mActivity = parentActivity;
    }

    public void clearChargeInfos() {
        mChargeItemsInfos.clear();
    }

    public void addChargeInfos(String orderId) {
        mChargeItemsInfos.add(orderId);
    }
    
    /**
     * Overriding dispatchMessage means matched codes bypass both a Message callback and
     * handleMessage; only unmatched codes reach super.
     */
    public void dispatchMessage(Message msg) {
        LogUtils.v("msg what = " + msg.what);
        if (msg.what == AlipayHelper.MSG_PLUGIN_PAY_FINISHED_SUCCEED || msg.what == AlipayHelper.MSG_WAP_PAY_FINISHED) {
            // Makes finish run on the UI thread whatever looper this handler is bound to.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActivity.finish();
                }
            });
        } else if (msg.what == AlipayHelper.MSG_PLUGIN_PAY_INTERRUPT || msg.what == AlipayHelper.MSG_PLUGIN_PAY_FINISHED_FAIL) {
            // failed or interrupted payments are consumed without further action
        } else {
            super.dispatchMessage(msg);
        }
    }
}
