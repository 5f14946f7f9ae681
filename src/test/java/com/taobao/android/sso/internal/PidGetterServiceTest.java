/*
 * Tests the binder that PidGetterService hands out from onBind, calling it in-process through
 * transact. transact writes one int token into a Parcel, sends a code, and reads back an optional
 * boolean array. The first test covers the permission gate, REPORT_PID recording into sTokenArray
 * keyed by calling pid, and the two FETCH replies. The second covers repeated reports of one pid.
 * sTokenArray and sIsAddAccountHasPid are static, so each test resets them before and after it
 * runs.
 */
package com.taobao.android.sso.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.taobao.wireless.tmpcharge.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PidGetterServiceTest extends AppTestBase {

    @Test
    public void reportsPidAndFetchesStatesOnlyWithPermission() throws Exception {
        PidGetterService service = Robolectric.buildService(PidGetterService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        int pid = Binder.getCallingPid();
        // The map is static and outlives a test, so it is cleared before the first report is
        // checked.
        PidGetterService.sTokenArray.clear();

        // Without com.taobao.permission.USE_CREDENTIALS every code is refused.
        assertFalse(transact(binder, PidGetterService.REPORT_PID, 7).result);
        assertNull(PidGetterService.sTokenArray.get(pid));

        // The permission is granted to the application itself, which makes the same REPORT_PID
        // call that was refused above succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.taobao.permission.USE_CREDENTIALS");
        // The time is taken before the call, so an expiry computed from the clock inside the call
        // can be no earlier than this plus PID_INVALIDATE_TIME.
        long before = System.currentTimeMillis();
        assertTrue(transact(binder, PidGetterService.REPORT_PID, 7).result);
        TokenInfo info = PidGetterService.sTokenArray.get(pid);
        assertEquals(pid, info.mPid);
        assertEquals(Binder.getCallingUid(), info.mUid);
        assertTrue(info.mTokens.get(7) >= before + PidGetterService.PID_INVALIDATE_TIME);

        // With this flag false, the add-account fetch answers false while the auth-token fetch
        // answers true for the reported pid; finally restores it because the flag is static.
        PidGetterService.sIsAddAccountHasPid = false;
        try {
            Reply authToken = transact(binder, PidGetterService.FETCH_GETAUTHTOKEN_PIDSTATE, 0);
            Reply addAccount = transact(binder, PidGetterService.FETCH_ADDACCOUNT_PIDSTATE, 0);
            assertTrue(authToken.result && addAccount.result);
            // Each fetch writes back a one-element boolean array, which transact reads into flags.
            assertArrayEquals(new boolean[] {true}, authToken.flags);
            assertArrayEquals(new boolean[] {false}, addAccount.flags);
        } finally {
            PidGetterService.sIsAddAccountHasPid = true;
            PidGetterService.sTokenArray.clear();
        }
    }

    /** Reports of one pid share a TokenInfo and renew a token's expiry to now + 60 s; unknown codes fail. */
    @Test
    public void reportsAccumulateAndRenewExpiry() throws Exception {
        IBinder binder = Robolectric.buildService(PidGetterService.class).create().get().onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.taobao.permission.USE_CREDENTIALS");
        PidGetterService.sTokenArray.clear();
        try {
            transact(binder, PidGetterService.REPORT_PID, 7);
            TokenInfo info = PidGetterService.sTokenArray.get(Binder.getCallingPid());
            // Forcing token 7's expiry to 0 means only a real renewal by the third report can pass
            // the bounds checked below.
            info.mTokens.put(7, 0L);
            transact(binder, PidGetterService.REPORT_PID, 8);
            long before = System.currentTimeMillis();
            transact(binder, PidGetterService.REPORT_PID, 7);
            assertSame(info, PidGetterService.sTokenArray.get(Binder.getCallingPid()));
            // Tokens 7 and 8 give exactly two entries, so renewing 7 replaces its entry and adds
            // no duplicate.
            assertEquals(2, info.mTokens.size());
            long expiry = info.mTokens.get(7);
            assertTrue(expiry >= before + PidGetterService.PID_INVALIDATE_TIME);
            // Upper bound: an expiry no later than now plus the window shows it was set during the
            // call and not earlier.
            assertTrue(expiry <= System.currentTimeMillis() + PidGetterService.PID_INVALIDATE_TIME);
            assertFalse(transact(binder, 99, 0).result);
        } finally {
            PidGetterService.sTokenArray.clear();
        }
    }

    /**
     * flags stays null when the call fails or writes nothing into the reply.
     */
    private static class Reply {
        boolean result;
        boolean[] flags;
    }

    private static Reply transact(IBinder binder, int code, int token) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(token);
        Reply r = new Reply();
        r.result = binder.transact(code, data, reply, 0);
        // The reply is parsed only after a successful call that wrote data, so a failed or empty
        // call leaves flags null.
        if (r.result && reply.dataSize() > 0) {
            r.flags = reply.createBooleanArray();
        }
        data.recycle();
        reply.recycle();
        return r;
    }
}
