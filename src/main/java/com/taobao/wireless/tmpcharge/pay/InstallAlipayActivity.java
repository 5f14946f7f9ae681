/*
 * Shows the install dialog from AlipayHelper as soon as it is created, and finishes whichever
 * button is pressed.
 */
package com.taobao.wireless.tmpcharge.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Opened by AlipayHelper.installAliPayPlugin and by the install notification: asks whether to
 * install the Alipay service and closes on either answer. It has no layout of its own.
 */
public class InstallAlipayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One listener serves both buttons, so either answer ends the activity the same way.
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        AlipayHelper.showInstallConfirmDialog(this, closeListener, closeListener);
    }
}
