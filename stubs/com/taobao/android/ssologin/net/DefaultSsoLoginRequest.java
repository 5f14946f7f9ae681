// Stand-in for the SSO sign-in SDK's request settings
// (com.taobao.android.ssologin.net.DefaultSsoLoginRequest). It only keeps what it is given.
package com.taobao.android.ssologin.net;

/**
 * Each constructor argument lands unchanged in the final public field of the same name.
 */
public class DefaultSsoLoginRequest {
    public final String appKey;
    public final String deviceId;
    public final String serverUrl;
    public final TSDKParam params;
    public final String imei;
    public final String imsi;
    public final String ttid;
    public final String appSecret;

    public DefaultSsoLoginRequest(String appKey, String deviceId, String serverUrl, TSDKParam params,
            String imei, String imsi, String ttid, String appSecret) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.serverUrl = serverUrl;
        this.params = params;
        this.imei = imei;
        this.imsi = imsi;
        this.ttid = ttid;
        this.appSecret = appSecret;
    }
}
