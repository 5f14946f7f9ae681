package com.taobao.wireless.tmpcharge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.account.UserAccount.LoginResult;
import com.taobao.wireless.tmpcharge.net.BaseNetRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserAccountTest extends AppTestBase {

    private static BaseNetRequest request(String user, String pwd) {
        BaseNetRequest request = new BaseNetRequest();
        request.setValue("user", user);
        request.setValue("pwd", pwd);
        return request;
    }

    /** Job 15: login and its result codes, check-code refresh, Alipay-bound number, manual logout, logout. */
    @Test
    public void loginCheckCodeAlipayNumberAndLogouts() throws Exception {
        UserAccount account = UserAccount.getInstance();
        assertEquals(LoginResult.USER_NOT_FOUND, account.login(request("nobody", "x"), true));
        assertEquals(LoginResult.FAIL_PASSWORD_WRONG, account.login(request("tester_bound", "wrong"), true));
        assertNotNull(account.mErrorDesc);

        assertEquals(LoginResult.SUCCESS, account.login(request("tester_bound", "bound123"), true));
        assertTrue(account.isLogin());
        assertEquals("20001", account.getUserId());
        assertFalse(account.getToken().isEmpty());

        assertEquals(LoginResult.SUCCESS, account.updateCheckCode("id1"));
        assertTrue(account.getCheckCodeJson().getString("checkCodeUrl").startsWith("http://"));

        account.queryAliPayPhoneNumber();
        waitFor(() -> "13912345678".equals(account.getAliPayBindingNumber()));

        account.manualLogout(RuntimeEnvironment.getApplication());
        assertFalse(account.isLogin());
        assertEquals("tester_bound", account.getUserName());

        account.logout();
        assertFalse(account.isLogin());
        assertNull(account.getAliPayBindingNumber());
    }
}
