/*
 * Exercises UserAccount against the local Gateway and against a scripted IConnector. Password
 * login, check codes, the bound-number query and both logouts run end to end. getSign and
 * genLoginTopToken are pinned to fixed digests. RSA block encryption is checked against
 * Gateway.decrypt. Each login answer is mapped to its LoginResult, and the auto-login preference
 * is checked after each login.
 */
package com.taobao.wireless.tmpcharge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.account.UserAccount.LoginResult;
import com.taobao.wireless.tmpcharge.net.BaseNetRequest;
import com.taobao.wireless.tmpcharge.net.IConnector;

import gateway.Gateway;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UserAccountTest extends AppTestBase {

    /**
     * Builds a login request with only user and pwd set.
     */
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
        // An unknown user and a wrong password give different codes, and the wrong password also
        // sets mErrorDesc.
        assertEquals(LoginResult.USER_NOT_FOUND, account.login(request("nobody", "x"), true));
        assertEquals(LoginResult.FAIL_PASSWORD_WRONG, account.login(request("tester_bound", "wrong"), true));
        assertNotNull(account.mErrorDesc);

        assertEquals(LoginResult.SUCCESS, account.login(request("tester_bound", "bound123"), true));
        assertTrue(account.isLogin());
        assertEquals("20001", account.getUserId());
        assertFalse(account.getToken().isEmpty());

        assertEquals(LoginResult.SUCCESS, account.updateCheckCode("id1"));
        assertTrue(account.getCheckCodeJson().getString("checkCodeUrl").startsWith("http://"));

        // The query runs in the background, so the test polls for the number instead of reading it
        // right away.
        account.queryAliPayPhoneNumber();
        waitFor(() -> "13912345678".equals(account.getAliPayBindingNumber()));

        // manualLogout signs the account out but keeps the user name; only the full logout below
        // also clears the bound number.
        account.manualLogout(RuntimeEnvironment.getApplication());
        assertFalse(account.isLogin());
        assertEquals("tester_bound", account.getUserName());

        account.logout();
        assertFalse(account.isLogin());
        assertNull(account.getAliPayBindingNumber());
    }

    /** getSign hashes [ecode&]secret&md5(appKey)&api&v&imei&imsi&md5(data or "")&t; topToken hashes GBK. */
    @Test
    public void signAndTopTokenHashTheirParts() {
        // The first call passes null data and a null ecode; the second passes "{}" and "e", so it
        // covers both optional parts of the signed string.
        assertEquals("f102bd2c1ea2e675a39e11ef3a8b2a45",
                UserAccount.getSign("k", "s", "a", "v", "i", "m", null, "1", null));
        assertEquals("72f424150161e9488432170f880c86aa",
                UserAccount.getSign("k", "s", "a", "v", "i", "m", "{}", "1", "e"));
        // A non-ASCII name is used so the GBK encoding of the name affects the digest.
        assertEquals("a05a3a0eb9c5b179b0cabcfa9ff867eb", UserAccount.genLoginTopToken("测试", "1"));
    }

    /** A password longer than one RSA block is encrypted block by block, as the gateway decrypts it. */
    @Test
    public void longPasswordIsEncryptedPerBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // With a 1024-bit key each encrypted block is 128 bytes, or 256 hex digits, so 512 digits
        // means exactly two blocks for both 200 and 254 characters.
        KeyPair pair = generator.generateKeyPair();
        // The private side is given as {modulus, private exponent}, the form Gateway.decrypt
        // takes.
        BigInteger[] key = { ((RSAPublicKey) pair.getPublic()).getModulus(),
                ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent() };
        for (int length : new int[] { 200, 254 }) {
            String pwd = "p".repeat(length);
            String hex = ReflectionHelpers.callInstanceMethod(UserAccount.getInstance(), "encryptPassword",
                    ClassParameter.from(String.class, pwd), ClassParameter.from(PublicKey.class, pair.getPublic()));
            assertEquals(512, hex.length());
            assertEquals(pwd, ReflectionHelpers.callStaticMethod(Gateway.class, "decrypt",
                    ClassParameter.from(BigInteger[].class, key), ClassParameter.from(String.class, hex)));
        }
    }

    /** Answers to getAppToken and login map to results, mErrorDesc is the text after "::", check codes are sent. */
    @Test
    public void loginAnswersMapToResults() throws Exception {
        UserAccount account = UserAccount.getInstance();
        IConnector real = ReflectionHelpers.getField(account, "mConnector");
        // Slot 0 is the scripted getAppToken answer, slot 1 the scripted login answer, and slot 2
        // the last login body after URL decoding.
        String[] canned = new String[3];
        ReflectionHelpers.setField(account, "mConnector", (IConnector) (url, body, headers) -> {
            // A request whose body contains getAppToken reads slot 0; every other request reads
            // slot 1.
            int i = body.contains("getAppToken") ? 0 : 1;
            if (i == 1) {
                canned[2] = URLDecoder.decode(body, "UTF-8");
            }
            // null forwards the request to the real connector, "io" throws IOException, an empty
            // string returns a null stream, and any other text is returned as the answer's bytes.
            if (canned[i] == null) {
                return real.doPost(url, body, headers);
            }
            if (canned[i].equals("io")) {
                throw new IOException();
            }
            return canned[i].isEmpty() ? null : new ByteArrayInputStream(canned[i].getBytes());
        });
        // The columns are: app-token answer, login answer, expected result name and expected
        // mErrorDesc. For example, ret ['FAIL::x','ERROR_NEED_CHECK_CODE::need'] gives
        // FAIL_NEED_CHECKCODE with "need", while ret ['FAIL::only'] gives FAIL_OTHER with "only".
        // A pubKey that cannot be parsed gives EXCEPTION.
        String[][] cases = {
                { null, "{'ret':['FAIL::x','ERROR_NEED_CHECK_CODE::need']}", "FAIL_NEED_CHECKCODE", "need" },
                { null, "{'ret':['FAIL::only']}", "FAIL_OTHER", "only" },
                { null, "{'ret':['SYSTEM_ERROR::x']}", "SYSTEM_ERROR", null },
                { null, "{'ret':['BUSY']}", "UNKOWN_ERROR", null },
                { null, "", "NO_RESPONSE", null },
                { "{'ret':['FAIL_SYS::x']}", null, "FAIL_APP_TOKEN", null },
                { "io", null, "NO_RESPONSE", null },
                { "{'ret':['SUCCESS'],'data':{'token':'t','pubKey':'bad'}}", null, "EXCEPTION", null } };
        BaseNetRequest request = request("tester_bound", "bound123");
        // The space is there to show that the check code is form-encoded inside the body before
        // the body itself is encoded.
        request.setValue("checkCode", "a b");
        request.setValue("checkCodeId", "id9");
        try {
            for (String[] c : cases) {
                canned[0] = c[0];
                canned[1] = c[1];
                assertEquals(c[2], account.login(request, true).name());
                // Cases that expect null come after cases with text, so this also shows that every
                // login resets mErrorDesc.
                assertEquals(c[3], account.mErrorDesc);
            }
        } finally {
            ReflectionHelpers.setField(account, "mConnector", real);
        }
        // After one URLDecoder pass the body still shows a+b, so the value was already encoded
        // once inside the JSON.
        assertTrue(canned[2].contains("\"checkCode\":\"a+b\",\"checkCodeId\":\"id9\""));
    }

    /** Login keeps the auto-login setting only when it succeeds but the SSO share fails; both answer SUCCESS. */
    @Test
    public void loginKeepsAutoLoginOnlyWhenSsoShareFails() {
        SsoHelper sso = SsoHelper.getInstance();
        sso.init(RuntimeEnvironment.getApplication());
        UserAccount account = UserAccount.getInstance();
        // The preferences are opened through the account's own context so the test reads the file
        // that login writes.
        SharedPreferences prefs = ReflectionHelpers.<Context>getField(account, "mContext")
                .getSharedPreferences("accounts_pref", 0);
        assertEquals(LoginResult.SUCCESS, account.login(request("tester_plain", "plain123"), true));
        // The default of true would be returned for a missing key, so passing here shows false was
        // stored once the SSO share succeeded.
        assertFalse(prefs.getBoolean("should_auto_login", true));
        // Turning off isInited makes the SSO share fail while the login itself still succeeds.
        ReflectionHelpers.setField(sso, "isInited", false);
        try {
            assertEquals(LoginResult.SUCCESS, account.login(request("tester_plain", "plain123"), true));
        } finally {
            ReflectionHelpers.setField(sso, "isInited", true);
        }
        assertTrue(prefs.getBoolean("should_auto_login", false));
        // A failed login stores false again, whatever the previous value was.
        assertEquals(LoginResult.FAIL_PASSWORD_WRONG, account.login(request("tester_plain", "bad"), true));
        assertFalse(prefs.getBoolean("should_auto_login", true));
    }
}
