// Stand-in for the SSO sign-in SDK's listener (com.taobao.android.ssologin.SsoStatesChangedListener):
// told of each sign-in and sign-out of the device account.
package com.taobao.android.ssologin;

public interface SsoStatesChangedListener {
    void onSsoLogin(String username);

    void onSsoLogout();
}
