// Stand-in for the Alipay service's callback interface (com.alipay.android.app.IRemoteServiceCallback),
// written by hand in the form AIDL gives it: the app implements Stub, the service calls it.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls cross the binder as numbered transactions, with Proxy and Stub.onTransact writing and
 * reading the fields in one shared order. The Bundle of startActivity is preceded by an int flag,
 * 1 when present and 0 when null, so a null Bundle arrives as null. The booleans of payEnd and
 * isHideLoadingScreen travel as ints, where any nonzero value reads as true. asInterface returns
 * the local implementation in the same process and a Proxy across processes, and null for a null
 * binder.
 */
public interface IRemoteServiceCallback extends IInterface {

    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    void payEnd(boolean isSuccess, String result) throws RemoteException;

    boolean isHideLoadingScreen() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_payEnd = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isHideLoadingScreen = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteServiceCallback) {
                return (IRemoteServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_startActivity: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String className = data.readString();
                int callingPid = data.readInt();
                Bundle bundle = null;
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }
                startActivity(packageName, className, callingPid, bundle);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_payEnd: {
                data.enforceInterface(DESCRIPTOR);
                boolean isSuccess = data.readInt() != 0;
                String result = data.readString();
                payEnd(isSuccess, result);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isHideLoadingScreen: {
                data.enforceInterface(DESCRIPTOR);
                boolean hide = isHideLoadingScreen();
                reply.writeNoException();
                reply.writeInt(hide ? 1 : 0);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startActivity(String packageName, String className, int callingPid, Bundle bundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeInt(callingPid);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startActivity, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void payEnd(boolean isSuccess, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccess ? 1 : 0);
                    data.writeString(result);
                    mRemote.transact(TRANSACTION_payEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isHideLoadingScreen() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isHideLoadingScreen, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
