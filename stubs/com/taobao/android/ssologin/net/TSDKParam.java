// Stand-in for the SSO sign-in SDK's parameter source (com.taobao.android.ssologin.net.TSDKParam):
// the app supplies device id, server time and top token through it.
package com.taobao.android.ssologin.net;

public interface TSDKParam {
    String getDeviceId();

    String getServiceTime();

    String getTopToken(String appsecret, String unixtime);
}
