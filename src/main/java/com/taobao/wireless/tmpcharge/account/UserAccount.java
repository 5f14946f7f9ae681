/*
 * Manages the single signed-in user of the app: logging in with a name and password, automatic
 * login through SsoHelper or a stored session token, logout, check-code refresh, and later lookups
 * of the user's fields. A password login first asks the server for a one-off token and an RSA
 * public key, then encrypts the password with that key and posts it together with an MD5-based
 * topToken. Every request body is built by addCommonParaToUrl and posted through mConnector, and
 * the ret array of the JSON reply is mapped onto a LoginResult. User name, id, sid and ECODE live
 * both in public fields and in the accounts_pref preferences, and the getters fall back to the
 * preferences whenever a field is empty.
 */
package com.taobao.wireless.tmpcharge.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.wireless.tmpcharge.ChargeApplication;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.net.AbstractNetReponse;
import com.taobao.wireless.tmpcharge.net.BaseNetRequest;
import com.taobao.wireless.tmpcharge.net.BizResponse;
import com.taobao.wireless.tmpcharge.net.HttpConnector;
import com.taobao.wireless.tmpcharge.net.IConnector;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.ClientInfo;
import com.taobao.wireless.tmpcharge.utils.LogUtils;
import com.taobao.wireless.tmpcharge.utils.TBSUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UserAcconut类，包括用户登录相关的过程。
 * 1. 如果新用户登录，在aquireToken方法中获取key和加密模长，密钥，然后登陆时候加密后传出
 * 注意所有跟token有关的操作会自动同步到sp中，所以每次都是直接从sp中获取token
 */

public class UserAccount {
    public static final String LOGIN = "com.taobao.wireless.life.user.login";
    public static final String LOGOUT = "com.taobao.wireless.life.user.logout";

    private static final String USER_ACCOUNT_PREF = "accounts_pref";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SHOULD_AUTO_LOGIN = "should_auto_login";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_SID = "user_sid";

    public static final String TAG = "login";
    /**
     * Created lazily by getInstance, so every caller shares the same fields and preferences.
     */
    private static UserAccount mInstance;

    //api
    private static final String API_GETAPPTOKEN = "com.taobao.client.sys.getAppToken";
    private static final String API_LOGIN = "com.taobao.client.sys.login";
    private static final String API_AUTO_LOGIN = "com.taobao.client.sys.autoLogin";
    private static final String API_CHANGE_CHECKCODE = "com.taobao.client.sys.checkcode";
    /**
     * Protocol version sent with token, login and check-code requests; wrappedAutoLogin sends "*"
     * instead.
     */
    private static final String version = "v2";

    /**
     * These public fields cache the logged-in user in memory; the getters below refill USER_ID,
     * USER_NAME and SESSION_ID from preferences when they are null or empty.
     */
    public String USER_ID;
    public String SESSION_ID;
    public String TOP_SESSION_ID;
    public String USER_NAME;
    public String ECODE;
    /**
     * Set by the private login only when a FAIL reply carries text after "::"; it is reset to null
     * at the start of each login attempt.
     */
    public String mErrorDesc;
    private String alipay_binding_phone_number;
    private ILoginCallbacks mLoginCallBack = null;
    /**
     * Holds the "data" object of the last successful updateCheckCode reply, read back through
     * getCheckCodeJson.
     */
    private JSONObject mCheckCodeJson = null;


    private Context mContext = null;

    /**
     * Outcomes of every login path; the public login folds the two LOGIN_SUCCESS_SSO_* values into
     * SUCCESS before returning or calling back.
     */
    public static enum LoginResult {
        SUCCESS,
        FAIL_PASSWORD_WRONG,
        FAIL_NEED_CHECKCODE,
        FAIL_OTHER,
        FAIL_APP_TOKEN,
        SYSTEM_ERROR,
        INVALID_TOKEN,
        USER_NOT_FOUND,
        NO_RESPONSE,
        EXCEPTION,
        UNKOWN_ERROR,
        LOGIN_SUCCESS_SSO_SHARED_SUCCESS,
        LOGIN_SUCCESS_SSO_SHARED_FAIL
    }

    /**
     * Result of aquireToken; token and pubKey are filled only when result is SUCCESS, and on any
     * other result they stay null.
     */
    private class AppToken {
        String token;
        PublicKey pubKey;
        LoginResult result;
    }

    /**
     * Set through setLoginCallbacks; the public login and autoLoginByMyself call it on every path
     * with the same value they return.
     */
    public interface ILoginCallbacks {
        void onLoginFinish(LoginResult result);
    }

    /**
     * True only while autoLogin is running autoLoginBySSO, so isInAutoLogin lets other code see
     * that an SSO login is in progress.
     */
    private boolean mbIsInAutoLogin = false;

    private UserAccount() {
    }

    public static synchronized UserAccount getInstance() {
        if (mInstance == null) {
            mInstance = new UserAccount();
        }
        return mInstance;
    }

    /**
     * Every request in this class is posted through this connector to
     * NetServiceProvider.server_url.
     */
    private IConnector mConnector = HttpConnector.instance;

    {
        // This initializer runs before the private constructor body and after mConnector is
        // assigned, so mContext is set before any method that reads preferences.
        if (mContext == null) {
            mContext = ChargeApplication.getContext();
        }
    }

    /**
     * 检查用户是否登录：检查用户name，id，sid
     *
     * @return 用户是否登录返回true，否则返回false
     */
    public boolean isLogin() {
        // Each getter may read preferences and cache the result, so calling isLogin also refreshes
        // the in-memory fields from storage.
        final String user_id = getUserId();
        final String user_name = getUserName();
        final String sid = getUserSid();
        return !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(user_id)
                && !TextUtils.isEmpty(user_name);
    }

    public void logout() {
        // TOP_SESSION_ID and ECODE stay in memory; only sid, id and name are cleared.
        SESSION_ID = null;
        USER_ID = null;
        USER_NAME = null;
        SharedPreferences.Editor editor = mContext.getSharedPreferences(USER_ACCOUNT_PREF,
                Context.MODE_PRIVATE).edit();
        // Empty strings rather than removal; the getters treat "" as empty, so they keep
        // re-reading preferences and isLogin returns false. session_token and should_auto_login
        // are left untouched.
        editor.putString("user_name", "");
        editor.putString("user_id", "");
        editor.putString("user_sid", "");
        editor.commit();

        alipay_binding_phone_number = null;
        RecentNumberManager.getInstance().clearHistroyInRAM();
    }

    /**
     * 返回是否在自动登陆过程中
     *
     * @return
     */
    public boolean isInAutoLogin() {
        return mbIsInAutoLogin;
    }

    public LoginResult login(final BaseNetRequest request, boolean bAutoSave) {
        // The account name is sent as the "key" of the token request, and the token and key
        // returned are used only for this one attempt.
        AppToken appToken = aquireToken(mContext, (String) request.getValue("user"));
        LoginResult lr;
        if (appToken.result != LoginResult.SUCCESS) {
            lr = appToken.result;
        } else {
            lr = login((String) request.getValue("user"), (String) request.getValue("pwd"),
                    appToken, (String) request.getValue("checkCode"),
                    (String) request.getValue("checkCodeId"));
            // 只有登录成功但SSO共享失败时才保留自动登录设置
            if (lr != LoginResult.LOGIN_SUCCESS_SSO_SHARED_FAIL) {
                // bAutoSave is forced to false unless the result is LOGIN_SUCCESS_SSO_SHARED_FAIL,
                // so auto-login is stored as true only when the caller asked for it and SSO
                // sharing failed.
                bAutoSave = false;
            }
            if (lr == LoginResult.SUCCESS
                    || lr == LoginResult.LOGIN_SUCCESS_SSO_SHARED_FAIL
                    || lr == LoginResult.LOGIN_SUCCESS_SSO_SHARED_SUCCESS) {
                // Callers of this method and of the callback never see the SSO variants, only
                // SUCCESS.
                lr = LoginResult.SUCCESS;
            }
            // The preference is written only when token acquisition succeeded; a failed token
            // request leaves the earlier should_auto_login value unchanged.
            SharedPreferences.Editor editor = mContext.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean(KEY_SHOULD_AUTO_LOGIN, bAutoSave);
            editor.commit();
        }
        if (mLoginCallBack != null)
            mLoginCallBack.onLoginFinish(lr);
        return lr;
    }

    /**
     * 通过SSO接口自动登录，失败时注销当前用户
     */
    public LoginResult autoLogin() {
        // The flag is cleared again below, after either the success path or the logout path.
        mbIsInAutoLogin = true;
        LoginResult result = LoginResult.INVALID_TOKEN;
        if (!autoLoginBySSO()) {
            result = LoginResult.FAIL_OTHER;
            // A failed SSO login also wipes the stored name, id and sid through logout.
            logout();
        } else {
            result = LoginResult.SUCCESS;
        }
        mbIsInAutoLogin = false;
        return result;
    }

    public boolean autoLoginBySSO() {
        boolean ret = false;
        // Only SSO_LOGIN_SUCCESS counts as success; any other resultCode leaves all fields and
        // preferences unchanged and returns false.
        SsoHelper.SSOLoginResultInfo ssolrInfo = SsoHelper.getInstance().loginBySSO();
        if (ssolrInfo.resultCode == SsoHelper.SSO_LOGIN_SUCCESS) {
            LogUtils.v("autoLoginBySSO SSO_LOGIN_SUCCESS");
            // This overload also writes name, id and sid to preferences, so a later isLogin
            // succeeds even after the process restarts.
            initLoginValue(ssolrInfo);
            // Starts an asynchronous query, so getAliPayBindingNumber may still return null right
            // after this method returns.
            queryAliPayPhoneNumber();
            TBSUtils.updateUserAccount(ssolrInfo.nickName);
            ret = true;
        }
        return ret;
    }

    private LoginResult autoLoginByMyself() {
        // Reads the flag that the public login stores; when it is false no request is made and
        // INVALID_TOKEN is returned.
        boolean bAutoLogin = mContext.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE).getBoolean(
                KEY_SHOULD_AUTO_LOGIN, false);
        LoginResult lr = LoginResult.INVALID_TOKEN;// 设置默认值，防止报空指针异常
        if (bAutoLogin) {
            lr = wrappedAutoLogin();
        }
        if (mLoginCallBack != null)
            mLoginCallBack.onLoginFinish(lr);

        return lr;
    }

    private LoginResult wrappedAutoLogin() {
        LoginResult ret;

        StringBuilder params = new StringBuilder();
        StringBuilder data = new StringBuilder();
        // getToken returns "" when no session_token was stored by cacheLoginStatus, and that case
        // ends with EXCEPTION below before any network call.
        String token = getToken();
        String user_name = getUserName();

        if (user_name == null || "".equals(token)) {
            ret = LoginResult.EXCEPTION;
        } else {
            data.append("{")
                    .append("\"token\":\"")
                    .append(token)
                    .append("\"");
            String time = UserAccount.getTimeStamp();
            // The topToken is computed with the same timestamp that is sent as t, so both must
            // come from this single getTimeStamp call.
            String topTokenPara = genLoginTopToken(user_name, time);
            if (TextUtils.isEmpty(topTokenPara)) {
                ret = LoginResult.EXCEPTION;
            } else {
                data.append(",\"appKey\":\"").append(NetServiceProvider.appKey).append("\"");
                data.append(",\"topToken\":\"").append(topTokenPara).append("\"");
                data.append("}");
                // Sent with version "*" rather than the v2 used by the password login.
                boolean addParaRet = UserAccount.addCommonParaToUrl(params, API_AUTO_LOGIN,
                        data.toString(), time, "*");
                if (!addParaRet) {
                    ret = LoginResult.EXCEPTION;
                } else {
                    try {
                        InputStream in = mConnector.doPost(NetServiceProvider.server_url, params.toString(),
                                null);

                        JSONObject result = BizResponse.in2Json(in);
                        if (result == null) {
                            ret = LoginResult.NO_RESPONSE;
                        } else {
                            JSONArray statusStringArray = result.getJSONArray("ret");
                            String statusString = statusStringArray.getString(0);
                            // Statuses are tested by substring in this order, so a status
                            // containing both "SUCCESS" and "FAIL" counts as success, and one
                            // containing "FAIL" is never checked for SYSTEM_ERROR or
                            // INVALID_TOKEN.
                            if (statusString.contains("SUCCESS")) {
                                JSONObject dataNode = result.getJSONObject("data");

                                BizResponse response = new BizResponse(dataNode);

                                // Only the in-memory fields are updated here; nothing is written
                                // to preferences on auto-login success.
                                initLoginValue(response);

                                ret = LoginResult.SUCCESS;
                            } else if (statusString.contains("FAIL")) {
                                ret = LoginResult.FAIL_OTHER;
                            } else if (statusString.contains("SYSTEM_ERROR")) {
                                ret = LoginResult.SYSTEM_ERROR;
                            } else if (statusString.contains("INVALID_TOKEN")) {
                                ret = LoginResult.INVALID_TOKEN;
                            } else {
                                ret = LoginResult.UNKOWN_ERROR;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a missing "ret" or "data" node, is reported as
                        // NO_RESPONSE rather than EXCEPTION.
                        ret = LoginResult.NO_RESPONSE;
                    }
                }

            }
        }

        return ret;
    }

    /**
     * Asks for a new check code for checkCodeID; on SUCCESS the reply's data node is available
     * from getCheckCodeJson.
     */
    public LoginResult updateCheckCode(String checkCodeID) {
        StringBuilder tokenURL = new StringBuilder();
        StringBuilder data = new StringBuilder();
        String time = UserAccount.getTimeStamp();

        data.append("{");
        data.append("\"appKey\":\"").append(NetServiceProvider.appKey).append("\"");
        data.append(",\"checkCodeId\":\"").append(checkCodeID).append("\"");
        data.append("}");
        boolean addParaRet = UserAccount.addCommonParaToUrl(tokenURL, API_CHANGE_CHECKCODE,
                data.toString(), time, version);
        LoginResult result;
        if (!addParaRet) {
            result = LoginResult.EXCEPTION;
        } else {
            JSONObject json;
            try {
                InputStream in = mConnector.doPost(NetServiceProvider.server_url, tokenURL.toString(), null);
                json = BizResponse.in2Json(in);
            } catch (IOException e) {
                e.printStackTrace();
                return LoginResult.EXCEPTION;
            }

            if (json == null) {
                result = LoginResult.NO_RESPONSE;
            } else {
                try {
                    // The ret status is not inspected; any reply with a "data" object gives
                    // SUCCESS, and a reply without one gives EXCEPTION.
                    mCheckCodeJson = json.getJSONObject("data");
                    result = LoginResult.SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = LoginResult.EXCEPTION;
                }
            }
        }
        return result;
    }

    public JSONObject getCheckCodeJson() {
        return mCheckCodeJson;
    }

    /**
     * Clears only session-related memory; USER_NAME and all preferences are kept.
     */
    public void clean() {
        SESSION_ID = null;
        TOP_SESSION_ID = null;
        USER_ID = null;
    }

    /**
     * Wipes every preference, including session_token, but writes the current in-memory user name
     * back so it can be shown again, and turns auto-login off.
     */
    public void manualLogout(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE)
                .edit();
        editor.clear();

        editor.putString(KEY_USER_NAME, USER_NAME);
        editor.putBoolean(KEY_SHOULD_AUTO_LOGIN, false);
        editor.commit();

        clean();
    }

    /**
     * Fetches the one-off login token and RSA key for username; failures are reported in the
     * returned AppToken instead of being thrown.
     */
    private AppToken aquireToken(Context context, String username) {
        AppToken appToken = new AppToken();
        StringBuilder data = new StringBuilder();

        {
            data.append("{")
                    .append("\"key\":\"")
                    .append(username)
                    .append("\"")
                    .append("}");
        }
        JSONObject result = null;

        StringBuilder tokenURL = new StringBuilder();
        String time = UserAccount.getTimeStamp();
        boolean addParaRet = UserAccount.addCommonParaToUrl(tokenURL, API_GETAPPTOKEN,
                data.toString(), time, version);
        if (!addParaRet) {
            appToken.result = LoginResult.EXCEPTION;
        } else {

            try {
                InputStream in = mConnector.doPost(NetServiceProvider.server_url, tokenURL.toString(), null);
                result = BizResponse.in2Json(in);
            } catch (IOException e1) {
                // An I/O failure leaves result null, so it is reported as NO_RESPONSE below.
                e1.printStackTrace();
            }
            if (result == null) {
                appToken.result = LoginResult.NO_RESPONSE;
            } else {
                try {
                    JSONArray statusStringArray = result.getJSONArray("ret");
                    String statusString = statusStringArray.getString(0);
                    if (!statusString.contains("SUCCESS")) {
                        appToken.result = LoginResult.FAIL_APP_TOKEN;
                    } else {
                        JSONObject dataNode = result.getJSONObject("data");
                        appToken.token = dataNode.getString("token");
                        String key = dataNode.getString("pubKey");
                        // pubKey arrives as text holding the modulus and exponent; createPublicKey
                        // parses it, and a parse failure falls into the catch below as EXCEPTION.
                        appToken.pubKey = createPublicKey(key.getBytes());
                        appToken.result = LoginResult.SUCCESS;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appToken.result = LoginResult.EXCEPTION;
                }
            }
        }
        return appToken;
    }

    private LoginResult login(String username, String pwd, AppToken appToken, String checkCode,
            String checkCodeId) {
        LoginResult errorCode = LoginResult.UNKOWN_ERROR;
        mErrorDesc = null;/* 先初始化为空 */
        StringBuilder tokenURL = new StringBuilder();
        StringBuilder data = new StringBuilder();

        String encrypted;

        try {
            // The encryption key comes from aquireToken, so this method must run only after that
            // call returned SUCCESS.
            encrypted = encryptPassword(pwd, appToken.pubKey);
        } catch (Exception e) {
            return LoginResult.EXCEPTION;
        }

        String time = UserAccount.getTimeStamp();
        String topTokenPara = genLoginTopToken(username, time);
        if (TextUtils.isEmpty(topTokenPara)) {
            errorCode = LoginResult.EXCEPTION;
        } else {
            data.append("{")
                    .append("\"username\":\"")
                    .append(username)
                    .append("\",\"password\":\"")
                    .append(encrypted)
                    .append("\",\"token\":\"")
                    .append(appToken.token)
                    .append("\"");

            data.append(",\"appKey\":\"").append(NetServiceProvider.appKey).append("\"");
            data.append(",\"topToken\":\"").append(topTokenPara).append("\"");
            // needSSOToken asks the server for a token that startSSOLoginShared later passes to
            // SsoHelper.
            data.append(",\"needSSOToken\":\"").append("true").append("\"");
            if (checkCode != null && checkCodeId != null) {

                // The check-code fields are URL-encoded inside the JSON, and the whole JSON is
                // URL-encoded again by addCommonParaToUrl, so they travel encoded twice.
                data.append(",\"checkCode\":\"")
                        .append(UserAccount.urlEncodePara(checkCode))
                        .append("\"");
                data.append(",\"checkCodeId\":\"")
                        .append(UserAccount.urlEncodePara(checkCodeId))
                        .append("\"");
            }
            data.append("}");
            boolean addParaRet = UserAccount.addCommonParaToUrl(tokenURL, API_LOGIN,
                    data.toString(), time, version);
            if (!addParaRet) {
                errorCode = LoginResult.EXCEPTION;
            } else {
                JSONObject result = null;
                try {
                    InputStream in = mConnector.doPost(NetServiceProvider.server_url, tokenURL.toString(), null);
                    result = BizResponse.in2Json(in);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (result == null) {
                    errorCode = LoginResult.NO_RESPONSE;
                } else {
                    try {
                        JSONArray statusStringArray = result.getJSONArray("ret");
                        String statusString = statusStringArray.getString(0);
                        if (statusString.contains("SUCCESS")) {
                            JSONObject dataNode = result.getJSONObject("data");
                            BizResponse response = new BizResponse(dataNode);

                            // Stores the user before SSO sharing, so both LOGIN_SUCCESS_* results
                            // leave the name, id and session token in memory and preferences.
                            cacheLoginStatus(response);

                            if (startSSOLoginShared(response)) {
                                // 分享ssoToken成功
                                errorCode = LoginResult.LOGIN_SUCCESS_SSO_SHARED_SUCCESS;
                            } else {
                                // 登录成功，SSO共享失败
                                errorCode = LoginResult.LOGIN_SUCCESS_SSO_SHARED_FAIL;
                            }

                        } else if (statusString.contains("FAIL")) {
                            // The detailed error comes from the second ret entry when there is
                            // one; otherwise the first entry is parsed.
                            String errorString = statusString;

                            if (statusStringArray.length() > 1) {
                                errorString = statusStringArray.getString(1);
                            }
                            if (!TextUtils.isEmpty(errorString)) {
                                // For example "ERROR_PASSWORD_NOT_MATCH::text" gives errType
                                // ERROR_PASSWORD_NOT_MATCH, FAIL_PASSWORD_WRONG and mErrorDesc
                                // "text"; without "::" mErrorDesc stays null.
                                String[] errInfo = errorString.split("::");
                                String errType = errInfo[0];
                                if (errInfo.length > 1) {
                                    mErrorDesc = errInfo[1];
                                }
                                if (errType
                                        .equalsIgnoreCase("ERROR_PASSWORD_NOT_MATCH")) {
                                    errorCode = LoginResult.FAIL_PASSWORD_WRONG;
                                } else if (errType
                                        .equalsIgnoreCase("ERROR_NEED_CHECK_CODE")) {
                                    errorCode = LoginResult.FAIL_NEED_CHECKCODE;
                                } else if (errType
                                        .equalsIgnoreCase("USER_NOT_FOUND")) {
                                    errorCode = LoginResult.USER_NOT_FOUND;
                                } else {
                                    errorCode = LoginResult.FAIL_OTHER;
                                }
                            } else {
                                errorCode = LoginResult.FAIL_OTHER;
                            }

                        } else if (statusString.contains("SYSTEM_ERROR")) {
                            errorCode = LoginResult.SYSTEM_ERROR;
                        } else {
                            errorCode = LoginResult.UNKOWN_ERROR;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = LoginResult.EXCEPTION;
                    }
                }
            }
        }
        return errorCode;
    }

    /**
     * Passes the nick and SSO token from the login reply to SsoHelper; true only when it answers
     * SSO_LOGIN_SHARE_SUCCESS.
     */
    private boolean startSSOLoginShared(BizResponse response) {
        boolean ret = false;
        String userName = (String) response.getObjectValue("nick");
        String ssoToken = (String) response.getObjectValue("token");
        int retSSOShare = SsoHelper.getInstance().shareSsoToken(ssoToken, userName);
        if (retSSOShare == SsoHelper.SSO_LOGIN_SHARE_SUCCESS) {
            ret = true;
        }
        return ret;
    }

    /**
     * Expects two lines of decimal text, the modulus first and then the public exponent; a missing
     * line or a non-number is rethrown as a wrapping Exception.
     */
    private PublicKey createPublicKey(byte[] keyBytes) throws Exception {
        BufferedReader br;
        PublicKey tmpKey;
        try {
            br = new BufferedReader(new InputStreamReader(
                    new ByteArrayInputStream(
                            keyBytes)));
            String line = br.readLine();

            BigInteger pubkeyModulus = new BigInteger(line);
            line = br.readLine();
            BigInteger pubkeyExponent = new BigInteger(line);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(pubkeyModulus, pubkeyExponent);
            KeyFactory factory = KeyFactory
                    .getInstance("RSA");
            tmpKey = factory.generatePublic(spec);
        } catch (Exception e) {
            throw new Exception("PublicKey Create Error...", e);
        }
        return tmpKey;
    }

    /**
     * Output is one slot of outputSize bytes per input block. For example, with 10 bytes of data
     * and blockSize 4, leavedSize is 2 and blocksSize 3, so blocks at offsets 0 and 4 take 4 bytes
     * each and the last takes 2 bytes.
     */
    private byte[] encrypt(PublicKey pk, byte[] data) throws Exception {
        // 数据超过一个加密块时需要分段加密
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, pk);

        int blockSize = cipher.getBlockSize();

        // Used as the width of each output slot, so every doFinal result lands at i * outputSize
        // without overlap.
        int outputSize = cipher.getOutputSize(data.length);
        int leavedSize = data.length % blockSize;
        int blocksSize = leavedSize != 0 ? data.length / blockSize + 1 : data.length
                / blockSize;
        byte[] raw = new byte[outputSize * blocksSize];
        int i = 0;

        // Stops once i * blockSize reaches the data length; empty data runs no block and returns
        // an empty array.
        while (data.length - i * blockSize > 0) {
            if (data.length - i * blockSize > blockSize) {
                cipher.doFinal(data, i * blockSize, blockSize, raw, i * outputSize);
            } else {
                cipher.doFinal(data, i * blockSize, data.length - i * blockSize, raw, i
                        * outputSize);
            }
            i++;
        }
        return raw;
    }

    private String encryptPassword(String password, PublicKey publicKey)
            throws Exception {
        try {
            // Uses the platform default charset for the password bytes, and the hex string of the
            // ciphertext is what the login request sends.
            byte[] rawData = encrypt(publicKey, password.getBytes());
            return bytesToHexString(rawData);
        } catch (Exception e) {
            throw new Exception("RSA encryption Error...", e);
        }
    }

    /**
     * Two lowercase hex digits per byte; for example the byte 0x0A gives "a", which is padded to
     * "0a". Null or empty input returns null.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (final byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Whole seconds since the epoch as decimal text; for example 12,345,678 ms gives "12345".
     */
    private static String getTimeStamp() {
        return String.valueOf(new Date().getTime() / 1000);
    }

    /**
     * Appends api, v, the URL-encoded data, imei, imsi, appKey, t and sign as form fields; false
     * is returned only when UTF-8 encoding is unsupported.
     */
    private static boolean addCommonParaToUrl(StringBuilder tokenURL, String api, String data,
            String time,
            String v) {
        tokenURL.append("api=" + api + "&");
        tokenURL.append("v=" + v + "&");
        String encodeData;
        try {
            encodeData = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        tokenURL.append("data=" + encodeData + "&");
        String imei, imsi;
        if (ClientInfo.CLIENT_IMEI != null) {
            imei = ClientInfo.CLIENT_IMEI;
        }
        else {
            // Without a known device id a fixed string is sent, and the same value feeds the
            // signature so the two stay consistent.
            imei = "13579";
        }
        tokenURL.append("imei=" + imei + "&");
        if (ClientInfo.CLIENT_IMSI != null) {
            imsi = ClientInfo.CLIENT_IMSI;
        }
        else {
            imsi = "24680";
        }
        tokenURL.append("imsi=" + imsi + "&");
        tokenURL.append("appKey=" + NetServiceProvider.appKey + "&");
        tokenURL.append("t=" + time + "&");
        // The signature is computed over the raw data JSON, not the encoded form appended above,
        // and always with a null ecode.
        String sign = UserAccount.getSign(NetServiceProvider.appKey,
                NetServiceProvider.appSecret,
                api, v, imei, imsi, data, time, null);
        tokenURL.append("sign=" + sign);
        return true;
    }

    /**
     * Hex digit lookup tables used by encodeHex, chosen by the toLowerCase flag.
     */
    private final static char[] DIGITS_LOWER =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private final static char[] DIGITS_UPPER =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static char[] encodeHex(byte[] data) {
        return encodeHex(data, true);
    }

    public static char[] encodeHex(byte[] data, boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? UserAccount.DIGITS_LOWER : UserAccount.DIGITS_UPPER);
    }

    /**
     * Each byte yields its high nibble and then its low nibble; for example -1 (0xFF) gives "ff",
     * and the output is always twice the input length.
     */
    protected static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Hashes the UTF-8 bytes; if that encoding were unsupported the empty string would be
     * returned.
     */
    public static String md5Hex(String data) {
        String s = "";
        try {
            s = md5Hex(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }
        return s;
    }

    /**
     * Returns a 32-character lowercase hex digest, or null when MD5 is unavailable.
     */
    public static String md5Hex(byte[] data) {
        MessageDigest md5;
        String s;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] md5Data = md5.digest(data);
            s = new String(UserAccount.encodeHex(md5Data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * md5Hex of the GBK bytes of appSecret, followed by md5Hex of appSecret, then username and t,
     * so the same name and timestamp always give the same token. An encoding failure returns a
     * single space.
     */
    public static final String genLoginTopToken(String username, String t) {
        String s;
        try {
            s = UserAccount.md5Hex(new StringBuilder(String.valueOf(NetServiceProvider.appSecret))
                    .append(UserAccount.md5Hex(
                            NetServiceProvider.appSecret.getBytes("GBK")))
                    .append(username)
                    .append(t)
                    .toString().getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException", e);
            s = " ";
        }
        return s;
    }

    /**
     * Signs md5Hex of "[ecode&]appSecret&md5(appKey)&api&v&imei&imsi&md5(data)&t"; null data is
     * hashed as "", and any exception makes the result null.
     */
    public static final String getSign(String appKey,
            String appSecret, String api, String v, String imei, String imsi, String data,
            String t, String ecode) {
        String s = null;
        try {
            String appkeySign = UserAccount.md5Hex(appKey);
            StringBuffer sb = new StringBuffer();
            if (ecode != null) {
                sb.append(ecode);
                sb.append("&");
            }
            sb.append(appSecret);
            sb.append("&");
            sb.append(appkeySign);
            sb.append("&");
            sb.append(api);
            sb.append("&");
            sb.append(v);
            sb.append("&");
            sb.append(imei);
            sb.append("&");
            sb.append(imsi);
            sb.append("&");
            String dataSign = UserAccount.md5Hex(data == null ? "" : data);
            sb.append(dataSign);
            sb.append("&");
            sb.append(t);
            s = UserAccount.md5Hex(sb.toString());
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Returns "" if UTF-8 is unsupported, so the field is then sent empty.
     */
    private static String urlEncodePara(String para) {
        String encodeData = "";
        try {
            encodeData = URLEncoder.encode(para, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return encodeData;
    }

    // ---------------------------------------------有读取Preference的部分----------------------------------

    public String getToken() {
        // The session token written by cacheLoginStatus, or "" when none is stored.
        return mContext.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE).getString(KEY_SESSION_TOKEN, "");
    }

    /**
     * Returns the cached name, or reads it from preferences (null if absent) and caches it; an
     * empty value is read again on the next call.
     */
    public String getUserName() {
        String value = USER_NAME;
        if (TextUtils.isEmpty(value)) {
            value = mContext.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE).getString(KEY_USER_NAME, null);
            USER_NAME = value;
        }
        return value;
    }

    /**
     * Same lazy pattern for the sid, which is written to preferences only by the SSO path.
     */
    public String getUserSid() {
        String value = SESSION_ID;
        if (TextUtils.isEmpty(value)) {
            value = mContext.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE).getString(KEY_SID, null);
            SESSION_ID = value;
        }
        return value;
    }

    /**
     * Same lazy pattern, but the default is "" instead of null.
     */
    public String getUserId() {
        String value = USER_ID;
        if (TextUtils.isEmpty(value)) {
            value = mContext.getSharedPreferences(USER_ACCOUNT_PREF, Context.MODE_PRIVATE).getString(KEY_USER_ID, "");
            USER_ID = value;
        }
        return value;
    }
    
    public boolean isNoUserId(){
        boolean isNoUserId = false;
        if(TextUtils.isEmpty(getUserId())){
            isNoUserId = true;
        }
        return isNoUserId;
        
    }

    public void setLoginCallbacks(ILoginCallbacks cb) {
        mLoginCallBack = cb;
    }

    /**
     * Fills the memory fields only; missing keys become null, and topSession is kept as its string
     * form when present.
     */
    private void initLoginValue(BizResponse response) {
        SESSION_ID = (String) response.getObjectValue("sid");
        if (response.getObjectValue("topSession") != null)
            TOP_SESSION_ID = response.getObjectValue("topSession").toString();
        USER_NAME = (String) response.getObjectValue("nick");
        USER_ID = (String) response.getObjectValue("userId");
        ECODE = (String) response.getObjectValue("ecode");
    }
    
    /**
     * Used by the SSO path; it also writes name, id and sid to preferences, overwriting any
     * previous user.
     */
    private void initLoginValue(SsoHelper.SSOLoginResultInfo response) {
        SESSION_ID = response.sid;
        TOP_SESSION_ID = response.topSession;
        USER_NAME = response.nickName;
        USER_ID = response.getUserId();
        ECODE = response.getEcode();

        SharedPreferences.Editor editor = mContext.getSharedPreferences(USER_ACCOUNT_PREF,
                Context.MODE_PRIVATE).edit();
        editor.putString("user_name", USER_NAME);
        editor.putString("user_id", USER_ID);
        editor.putString("user_sid", SESSION_ID);
        editor.commit();
    }

    /**
     * Stores name, id and session token but not the sid; a reply without "token" throws here and
     * the caller maps that to EXCEPTION.
     */
    private void cacheLoginStatus(BizResponse response) {
        initLoginValue(response);
        SharedPreferences.Editor editor = mContext.getSharedPreferences(USER_ACCOUNT_PREF,
                Context.MODE_PRIVATE).edit();
        editor.putString("user_name", USER_NAME);
        editor.putString("user_id", USER_ID);
        editor.putString("session_token", response.getObjectValue("token").toString());

        editor.commit();
    }

    public void queryAliPayPhoneNumber() {
        if (ChargeUtils.isNetworkAvailable()) {
            // Runs when the request completes; a failed request leaves the previous number
            // unchanged.
            AbstractNetReponse response = new AbstractNetReponse() {

                @Override
                public void onReponse(JSONObject obj, boolean isSuccess) {
                    if (isSuccess) {
                        LogUtils.v("ali number onSuccess res = " + obj.toString());
                        alipay_binding_phone_number = parseAliPayPhoneFromJson(obj);
                        LogUtils.v("userid number = " + alipay_binding_phone_number);
                    }
                }
            };

            LogUtils.v("userid = " + getInstance().USER_ID);
            // Nothing is sent when the network is unavailable, so the number then stays as it was.
            NetServiceProvider.queryAliPayPhoneNumber(response);
        }
    }

    /**
     * Returns "mobile" only when data.result is 1, for example {"data":{"result":1,"mobile":"x"}}
     * gives "x"; any other shape gives null.
     */
    public String parseAliPayPhoneFromJson(JSONObject jobj) {
        String s = null;

        if (jobj != null) {
            JSONObject data = jobj.optJSONObject("data");
            if (data != null && data.optString("result") != null
                    && data.optInt("result") == 1) {
                s = data.optString("mobile");
            }
        }

        return s;
    }

    public String getAliPayBindingNumber() {
        return alipay_binding_phone_number;
    }

    /**
     * Clears only the cached number; logout does the same along with the user fields.
     */
    public void removeAliPayBindingNumber() {
        alipay_binding_phone_number = null;
    }
}
