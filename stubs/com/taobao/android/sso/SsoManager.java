// Stand-in for the SSO sign-in SDK's manager class (com.taobao.android.sso.SsoManager); only the
// exception that SsoLogin.Login and shareSsoToken declare is here.
package com.taobao.android.sso;

public class SsoManager {

    /**
     * Thrown when the calling app is not allowed to use the device's SSO account.
     */
    public static class UnauthorizedAccessException extends Exception {
        public UnauthorizedAccessException(String message) {
            super(message);
        }
    }
}
