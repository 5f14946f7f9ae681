// Stand-in for the SSO sign-in SDK (com.taobao.android.ssologin.SsoLogin), a sign-in service this
// machine lacks. The device account lives in this class: none until a test's own signIn call, and
// Login answers with it. Listeners registered on any instance hear of signIn and signOut.
package com.taobao.android.ssologin;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.taobao.android.sso.SsoManager;
import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;
import com.taobao.android.ssologin.net.DefaultSsoLoginRequest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SsoLogin {
    private static final List<SsoStatesChangedListener> sListeners = new CopyOnWriteArrayList<SsoStatesChangedListener>();

    // The signed-in device account, null when none is signed in.
    private static TaoSsoLoginResult sAccount;

    private static String sSharedToken;
    private static String sSharedUser;

    private final DefaultSsoLoginRequest mRequest;
    private final Context mContext;

    public SsoLogin(DefaultSsoLoginRequest request, Context context) {
        mRequest = request;
        mContext = context;
    }

    public void regSsoStateListener(SsoStatesChangedListener listener) {
        sListeners.add(listener);
    }

    /**
     * Returns the device account when one is signed in, else a result whose mIsSuccess is false.
     */
    public TaoSsoLoginResult Login() throws SsoManager.UnauthorizedAccessException, AuthenticatorException,
            ApiResultNetworkErrorException, CertificateException, IOException {
        // In this stub Login answers from the static account alone and never throws the declared
        // exceptions or makes a request, unlike the SDK, which can fail with them.
        synchronized (SsoLogin.class) {
            return sAccount != null ? sAccount : new TaoSsoLoginResult();
        }
    }

    /**
     * Keeps the token and user it is given (see getSharedToken / getSharedUser) and answers true.
     */
    public boolean shareSsoToken(String token, String user) throws SsoManager.UnauthorizedAccessException,
            AuthenticatorException {
        synchronized (SsoLogin.class) {
            sSharedToken = token;
            sSharedUser = user;
        }
        // Always true here and never throwing, unlike the SDK, whose signature declares
        // UnauthorizedAccessException and AuthenticatorException for refused access.
        return true;
    }

    public static synchronized String getSharedToken() {
        return sSharedToken;
    }

    public static synchronized String getSharedUser() {
        return sSharedUser;
    }

    /**
     * A test's own call: signs the device account in and tells every listener onSsoLogin(nick).
     */
    public static void signIn(String nick, String userId, String sid, String ecode, String topSession) {
        TaoSsoLoginResult account = new TaoSsoLoginResult();
        account.mIsSuccess = true;
        account.mNick = nick;
        account.mUserid = userId;
        account.mSid = sid;
        account.mEcode = ecode;
        account.mTopsession = topSession;
        synchronized (SsoLogin.class) {
            sAccount = account;
        }
        for (SsoStatesChangedListener listener : sListeners) {
            listener.onSsoLogin(nick);
        }
    }

    /**
     * A test's own call: clears the device account and tells every listener onSsoLogout().
     */
    public static void signOut() {
        synchronized (SsoLogin.class) {
            sAccount = null;
        }
        for (SsoStatesChangedListener listener : sListeners) {
            listener.onSsoLogout();
        }
    }
}
