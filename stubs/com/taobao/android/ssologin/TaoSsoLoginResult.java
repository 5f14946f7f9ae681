// Stand-in for the SSO sign-in SDK's result (com.taobao.android.ssologin.TaoSsoLoginResult) that
// SsoLogin.Login returns.
package com.taobao.android.ssologin;

public class TaoSsoLoginResult {
    public boolean mIsSuccess;
    public String mSid;
    public String mNick;
    public String mTopsession;
    public String mUserid;
    public String mEcode;

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
