/*
 * Web payment page that, on finish, posts MSG_WAP_PAY_FINISHED to the handler lunchPay stored in
 * AlipayHelper.mFinishHandler.
 */
package com.taobao.wireless.tmpcharge.pay;

import com.taobao.wireless.tmpcharge.main.WapBaseActivity;

public class WapAliPayActivity extends WapBaseActivity
{
    @Override
    public void finish()
    {
        super.finish();

        AlipayHelper.mFinishHandler.sendEmptyMessage(AlipayHelper.MSG_WAP_PAY_FINISHED);
    }
}
