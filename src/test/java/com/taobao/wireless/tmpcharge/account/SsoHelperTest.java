package com.taobao.wireless.tmpcharge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.android.ssologin.SsoLogin;
import com.taobao.wireless.tmpcharge.AppTestBase;

import gateway.Gateway;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SsoHelperTest extends AppTestBase {

    /** Job 16: result codes of loginBySSO and shareSsoToken; SSO sign-in and sign-out reach UserAccount. */
    @Test
    public void ssoResultCodesAndSignInOutEvents() throws Exception {
        SsoHelper sso = SsoHelper.getInstance();
        sso.init(RuntimeEnvironment.getApplication());
        assertEquals(SsoHelper.SSO_LOGIN_FAILED, sso.loginBySSO().getResultCode());
        assertEquals(SsoHelper.SSO_LOGIN_SHARE_SUCCESS, sso.shareSsoToken("tok", "tester_bound"));
        assertEquals("tok", SsoLogin.getSharedToken());

        JSONObject data = Gateway.signIn("tester_bound", "bound123");
        UserAccount account = UserAccount.getInstance();
        try {
            ssoSignIn(data);
            SsoHelper.SSOLoginResultInfo info = sso.loginBySSO();
            assertEquals(SsoHelper.SSO_LOGIN_SUCCESS, info.getResultCode());
            assertEquals(data.getString("sid"), info.getSid());
            // The sign-in event logs the account in, then asks for its Alipay-bound number. Only the
            // number is polled: isLogin's lazy reads race with the login thread's writes.
            waitFor(() -> "13912345678".equals(account.getAliPayBindingNumber()));
            assertTrue(account.isLogin());
            assertEquals("20001", account.getUserId());
        } finally {
            SsoLogin.signOut();
        }
        assertFalse(account.isLogin());
    }
}
