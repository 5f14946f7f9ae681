// Stand-in for the Alipay payment service's binder (the object behind IAliPay), a billing service
// this machine lacks. Pay answers "unpaid" (a resultStatus other than 9000) unless a test's own
// call to setPaid(true) makes it answer paid. The result reaches registered callbacks through payEnd.
package com.alipay.android.app;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class AliPayStandIn extends IAliPay.Stub {
    private static volatile boolean sPaid = false;

    private final List<IRemoteServiceCallback> mCallbacks = new ArrayList<IRemoteServiceCallback>();

    /**
     * A test's own call: true makes later Pay calls answer paid, false (the default) unpaid.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Paid: resultStatus={9000};memo={paid};result={trade_no="..."&partner="..."&success="true"}.
     * Unpaid: resultStatus={6001};memo={unpaid};result={trade_no="..."&partner="..."&success="false"}.
     */
    @Override
    public String Pay(String tradeNo, String externToken, String partnerID) throws RemoteException {
        // Pay answers at once from the static flag in this stub, with no payment screen and no
        // server, unlike the Alipay service, where the user carries out the payment; 9000 comes
        // only after setPaid(true).
        boolean paid = sPaid;
        String result = "resultStatus={" + (paid ? "9000" : "6001") + "};memo={" + (paid ? "paid" : "unpaid")
                + "};result={trade_no=\"" + tradeNo + "\"&partner=\"" + partnerID + "\"&success=\"" + paid + "\"}";
        List<IRemoteServiceCallback> callbacks;
        synchronized (mCallbacks) {
            callbacks = new ArrayList<IRemoteServiceCallback>(mCallbacks);
        }
        for (IRemoteServiceCallback callback : callbacks) {
            callback.payEnd(paid, result);
        }
        return result;
    }

    @Override
    public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
        if (callback != null) {
            synchronized (mCallbacks) {
                mCallbacks.add(callback);
            }
        }
    }

    @Override
    public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
        if (callback != null) {
            synchronized (mCallbacks) {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    // Compared by binder: a callback that came through a Proxy is a new object each call.
                    if (mCallbacks.get(i).asBinder() == callback.asBinder()) {
                        mCallbacks.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
