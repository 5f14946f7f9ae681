// Stand-in for the Alipay payment service itself (the service the app binds with the action
// "com.alipay.android.app.IAliPay"): a plain Service that hands out an AliPayStandIn binder.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AliPayStandInService extends Service {
    private final AliPayStandIn mBinder = new AliPayStandIn();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
