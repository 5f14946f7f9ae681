// Stand-in for the SSO sign-in SDK's network error (com.taobao.android.ssologin.net), declared by
// SsoLogin.Login.
package com.taobao.android.ssologin.net;

public class ApiResultNetworkErrorException extends Exception {
    public ApiResultNetworkErrorException(String message) {
        super(message);
    }
}
