/*
 * Shared Robolectric setup for the app's tests. Gateway starts once per test class. Before each
 * test, BouncyCastle becomes the first security provider, and after each test both SsoLogin and
 * UserAccount are signed out. ssoSignIn and waitFor are helpers that tests call to sequence
 * background work against the main looper.
 */
package com.taobao.wireless.tmpcharge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.android.ssologin.SsoLogin;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.main.MainActivity;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;

import gateway.Gateway;

import java.net.URL;
import java.security.Security;
import java.util.concurrent.Callable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the gateway replacement runs on the port that server_url names before
 * the application starts, and "RSA" resolves to an Android-like provider (the JVM's SunJCE cipher
 * has block size 0, which UserAccount.encrypt divides by).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startGateway() throws Exception {
        // The port is parsed from server_url, so that URL must name an explicit port; URL.getPort
        // returns -1 otherwise.
        Gateway.start(new URL(NetServiceProvider.server_url).getPort());
    }

    /** After Robolectric's own per-test setup, which puts Conscrypt first. */
    @Before
    public void putRsaProviderFirst() {
        // insertProviderAt leaves an already installed provider where it is and returns -1, so BC
        // is removed first to be able to move it to position 1.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /** Signs out of the SSO stand-in and logs the app's account out. */
    @After
    public void signOut() {
        // Both are static singletons, so without this a signed-in state would carry into the next
        // test.
        SsoLogin.signOut();
        UserAccount.getInstance().logout();
    }

    /**
     * Signs a session from gateway.Gateway.signIn in on the SSO stand-in, as the device account,
     * once MainActivity's start-up login threads have ended, so that none logs the sign-in out.
     */
    public static void ssoSignIn(JSONObject session) throws JSONException, InterruptedException {
        // Only threads whose class is nested in MainActivity match, such as anonymous Thread
        // subclasses; a plain Thread running a Runnable has no enclosing class and is not joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                thread.join();
            }
        }
        // Arguments are nick, userId, sid, ecode and topSession from the session JSON; getString
        // throws JSONException if any of them is missing.
        SsoLogin.signIn(session.getString("nick"), session.getString("userId"), session.getString("sid"),
                session.getString("ecode"), session.getString("topSession"));
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 rounds with a 50 ms sleep give about five seconds. The condition is checked after
        // each idle, so work posted to the looper runs before each check.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached only after all 100 checks have returned false; an exception thrown by the
        // condition propagates at once instead.
        Assert.fail("condition not reached");
    }
}
