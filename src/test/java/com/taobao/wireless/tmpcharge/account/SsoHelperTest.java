/*
 * Tests SsoHelper's result codes against the real SsoLogin and against an SsoLogin subclass that
 * throws a chosen exception. The third test shows that UserAccount.autoLogin gives up and logs out
 * when no SSO account exists. SsoHelper is a singleton, so any field changed by reflection is put
 * back in finally.
 */
package com.taobao.wireless.tmpcharge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AuthenticatorException;

import com.taobao.android.sso.SsoManager;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.android.ssologin.TaoSsoLoginResult;
import com.taobao.wireless.tmpcharge.AppTestBase;

import gateway.Gateway;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class SsoHelperTest extends AppTestBase {

    /** Job 16: result codes of loginBySSO and shareSsoToken; SSO sign-in and sign-out reach UserAccount. */
    @Test
    public void ssoResultCodesAndSignInOutEvents() throws Exception {
        SsoHelper sso = SsoHelper.getInstance();
        sso.init(RuntimeEnvironment.getApplication());
        // No SSO account is signed in yet, so loginBySSO reports failure.
        assertEquals(SsoHelper.SSO_LOGIN_FAILED, sso.loginBySSO().getResultCode());
        assertEquals(SsoHelper.SSO_LOGIN_SHARE_SUCCESS, sso.shareSsoToken("tok", "tester_bound"));
        assertEquals("tok", SsoLogin.getSharedToken());

        // Gateway.signIn returns the session JSON whose nick, userId, sid, ecode and topSession
        // ssoSignIn hands to SsoLogin.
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
            // Checked only after the bound number has arrived, since by then the login that the
            // event started has completed.
            assertTrue(account.isLogin());
            assertEquals("20001", account.getUserId());
        } finally {
            // Signing out of SsoLogin fires the sign-out event, which logs UserAccount out, as the
            // assertion after finally shows.
            SsoLogin.signOut();
        }
        assertFalse(account.isLogin());
    }

    /** SSO answers map to codes: empty sid or unshared token fail, SSO exceptions have theirs, share before init. */
    @Test
    public void ssoAnswersMapToResultCodes() {
        SsoHelper sso = SsoHelper.getInstance();
        sso.init(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous subclass read the exception that each step of the
        // test sets.
        Exception[] error = new Exception[1];
        SsoLogin real = ReflectionHelpers.getField(sso, "mSSOInstance");
        ReflectionHelpers.setField(sso, "mSSOInstance", new SsoLogin(null, null) {
            @Override
            public TaoSsoLoginResult Login() {
                // With no error set, Login reports success but with an empty sid, which loginBySSO
                // still maps to SSO_LOGIN_FAILED.
                TaoSsoLoginResult result = raise();
                result.mIsSuccess = true;
                result.mSid = "";
                return result;
            }

            @Override
            public boolean shareSsoToken(String token, String user) {
                // With no error set, raise returns a non-null result, so the share answers false
                // and maps to SSO_LOGIN_SHARE_FAILED.
                return raise() == null;
            }

            @SuppressWarnings("unchecked")
            private <E extends Exception> TaoSsoLoginResult raise() throws E {
                if (error[0] != null) {
                    throw (E) error[0];
                }
                return new TaoSsoLoginResult();
            }
        });
        try {
            assertEquals(SsoHelper.SSO_LOGIN_FAILED, sso.loginBySSO().getResultCode());
            assertEquals(SsoHelper.SSO_LOGIN_SHARE_FAILED, sso.shareSsoToken("t", "u"));
            error[0] = new SsoManager.UnauthorizedAccessException("no");
            assertEquals(SsoHelper.SSO_LOGIN_UNAUTHORIZE_ACCESS, sso.loginBySSO().getResultCode());
            assertEquals(SsoHelper.SSO_LOGIN_UNAUTHORIZE_ACCESS, sso.shareSsoToken("t", "u"));
            error[0] = new AuthenticatorException();
            assertEquals(SsoHelper.SSO_LOGIN_AUTHENTICATOR_EXCEPTION, sso.loginBySSO().getResultCode());
            assertEquals(SsoHelper.SSO_LOGIN_AUTHENTICATOR_EXCEPTION, sso.shareSsoToken("t", "u"));
            // IOException has no code of its own, so loginBySSO maps it to the general failure
            // code.
            error[0] = new IOException();
            assertEquals(SsoHelper.SSO_LOGIN_FAILED, sso.loginBySSO().getResultCode());
            // With isInited false, shareSsoToken answers SSO_NOT_INITIALISED and does not call the
            // subclass.
            ReflectionHelpers.setField(sso, "isInited", false);
            assertEquals(SsoHelper.SSO_NOT_INITIALISED, sso.shareSsoToken("t", "u"));
        } finally {
            ReflectionHelpers.setField(sso, "isInited", true);
            ReflectionHelpers.setField(sso, "mSSOInstance", real);
        }
    }

    /** autoLogin without an SSO account answers FAIL_OTHER and logs the app's account out. */
    @Test
    public void autoLoginWithoutSsoAccountLogsOut() {
        UserAccount account = UserAccount.getInstance();
        // The fields are set directly so the account looks signed in without a gateway call, which
        // makes the logout by autoLogin visible.
        account.USER_ID = "20002";
        account.USER_NAME = "tester_plain";
        account.SESSION_ID = "sid";
        assertEquals(UserAccount.LoginResult.FAIL_OTHER, account.autoLogin());
        assertFalse(account.isLogin());
    }
}
