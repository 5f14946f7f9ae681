/*
 * Runs a bound service whose binder lets callers holding the credentials permission report tokens
 * against their own process id and read two static flags. Each report is stored in the shared
 * static table with an expiry time, and the fetch codes reply with the current flag values. Calls
 * from callers without the permission are refused with a false result before the code is examined.
 */
package com.taobao.android.sso.internal;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

public class PidGetterService extends Service {
    
    public static final int  REPORT_PID             = 1;
    public static final int  FETCH_GETAUTHTOKEN_PIDSTATE  = 2;
    public static final int  FETCH_ADDACCOUNT_PIDSTATE  = 3;
    /**
     * Milliseconds, so a reported token stays valid for 60 seconds after its latest report.
     */
    public static final int PID_INVALIDATE_TIME = 60 * 1000;
    
    private IBinder mPidGetter;
    /**
     * Keyed by the caller's process id as seen by the binder, not by any id the caller sends.
     */
    public static SparseArray<TokenInfo> sTokenArray = new SparseArray<TokenInfo>();
    public static boolean sIsGetAuthTokenHasPid = true;
    public static boolean sIsAddAccountHasPid = true;
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.v("sso", "PidGetterService binded");
        // The binder is created on the first bind and then returned to every later bind.
        if (mPidGetter == null) {
            mPidGetter = new PidGetter();
        }
        return mPidGetter;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v("sso", "PidGetterService started");
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
        Log.v("sso", "PidGetterService stoped");
        super.onDestroy();
    }

    class PidGetter extends Binder {

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean bRet;
            // Pid and uid come from the binder call itself, so a caller cannot claim another
            // process's identity.
            if (PackageManager.PERMISSION_DENIED == checkPermission("com.taobao.permission.USE_CREDENTIALS", Binder.getCallingPid(), Binder.getCallingUid())) {
                bRet = false;
            } else if (code == REPORT_PID) {
                int token = data.readInt();
                int pid = Binder.getCallingPid();
                int uid = Binder.getCallingUid();
                
                // One TokenInfo per caller pid is reused, so its tokens accumulate across reports.
                // Reports arrive on several binder threads, so they update the table one at a time.
                synchronized (sTokenArray) {
                    TokenInfo ti = sTokenArray.get(pid);

                    if (ti == null) {
                        ti = new TokenInfo();
                        sTokenArray.put(pid, ti);
                    }
                    ti.mPid = pid;
                    ti.mUid = uid;
                    // The value is an expiry time: a report at 1,000,000 ms stores 1,060,000;
                    // reporting the same token again replaces its expiry.
                    ti.mTokens.put(token, System.currentTimeMillis() + PID_INVALIDATE_TIME);
                }
                bRet = true;
            } else if (code == FETCH_GETAUTHTOKEN_PIDSTATE) {
                // The flag goes out as a one-element array, so the reader must read a boolean
                // array, not a single boolean.
                boolean[] tmpArray = {sIsGetAuthTokenHasPid};
                reply.writeBooleanArray(tmpArray);
                bRet = true;
            } else if (code == FETCH_ADDACCOUNT_PIDSTATE) {
                boolean[] tmpArray = {sIsAddAccountHasPid};
                reply.writeBooleanArray(tmpArray);
                bRet = true;
            } else {
                // Any other code is handed to the default Binder handling.
                bRet = super.onTransact(code, data, reply, flags);
            }
            return bRet;
        }
        
    }
    
}
