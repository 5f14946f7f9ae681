/*
 * Application subclass that keeps itself in a static context and, on creation, requests the server
 * timestamp asynchronously before initializing ClientInfo and CacheHelper. When the timestamp
 * reply succeeds, the gap between server and device clocks is stored in
 * ClientInfo.SERVER_TIME_OFFSET in seconds. A main-looper Handler is shared statically.
 */
package com.taobao.wireless.tmpcharge;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.wireless.tmpcharge.cache.CacheHelper;
import com.taobao.wireless.tmpcharge.net.AbstractNetReponse;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;
import com.taobao.wireless.tmpcharge.utils.ClientInfo;
import com.taobao.wireless.tmpcharge.utils.LogUtils;

import org.json.JSONObject;

public class ChargeApplication extends Application {

    public static Context mAppContext;

    private static Handler mApplicationHandler;

    public static Handler getApplicationHandler() {
        // Created on first call and reused afterwards, so posted work always runs on the main
        // thread.
        if(null == mApplicationHandler) {
            mApplicationHandler = new Handler(Looper.getMainLooper());
        }
        return mApplicationHandler;
    }

    public static ChargeApplication getContext() {
        // Returns null until onCreate has assigned mAppContext.
        return (ChargeApplication) mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.v("application created");
        mAppContext = this;
        syncServerTime();
        ClientInfo.init(this);
        CacheHelper.instance.init(this);
    }


    private void syncServerTime() {

        AbstractNetReponse response = new AbstractNetReponse() {
            @Override
            public void onReponse(JSONObject obj, boolean isSuccess) {
                if(isSuccess) {
                    long serverTime = parseServerTime(obj);
                    if(serverTime > 0) {
                        // Example: server time 7000 ms ahead gives 7; integer division truncates,
                        // so 1999 ms gives 1. A missing or empty field parses to 0 and leaves the
                        // offset unchanged.
                        ClientInfo.SERVER_TIME_OFFSET = (serverTime - System.currentTimeMillis())/1000;
                        LogUtils.v("syncServerTime onSuccess offset = " + ClientInfo.SERVER_TIME_OFFSET);
                    }
                }
            }
        };

        NetServiceProvider.getTimestamp(response);
    }

    private long parseServerTime(JSONObject obj) {
        long ret = 0;
        JSONObject data = obj.optJSONObject("data");
        if(null != data) {
            String time = data.optString("t");
            if(!TextUtils.isEmpty(time)) {
                // Non-numeric text makes Long.valueOf throw NumberFormatException.
                ret = Long.valueOf(time);
            }
        }
        return ret;
    }
}
