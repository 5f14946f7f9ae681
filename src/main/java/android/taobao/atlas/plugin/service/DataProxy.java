/*
 * Client-side proxy under DATA_SERVICE that asks the remote side for a string keyed by a process
 * id. getData returns the string read from the reply only on REMOTE_REQUEST_SUCCESS. On a
 * rebinding or unbindable channel, a failed request or a RemoteException it logs and returns null,
 * so callers must handle null and retry on their own.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class DataProxy extends ServiceProxy {
    static final Logger log = LoggerFactory.getInstance(DataProxy.class);

    public DataProxy() {
        super(ProcessServiceId.DATA_SERVICE);
    }

    public String getData(int processId) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(processId);
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            int ret = transact(parcel, reply);
            if (ret == ServiceProxyMgr.REMOTE_IPC_REBIND) {
                if (log.isDebugEnabled())
                    log.debug("getData failed, channel is not ready");
            } else if (ret == ServiceProxyMgr.REMOTE_REQUEST_SUCCESS) {
                if (log.isDebugEnabled()) {
                    log.debug("getData success");
                }
                // Read before the reply is recycled below; after recycle the parcel must not be
                // touched.
                result = reply.readString();
            } else if (ret == ServiceProxyMgr.REMOTE_REQUEST_FAILED) {
                log.error("getData failed");
            } else if (ret == ServiceProxyMgr.REMOTE_IPC_CANNOTBIND) {
                log.error("getData failed, channel is invalid");
            }
        } catch (RemoteException e) {
            log.error("RemoteException >>>", e);
        }
        parcel.recycle();
        reply.recycle();
        return result;
    }

    @Override
    protected boolean onTransact(Parcel data, Parcel reply, int userId) {
        // Incoming calls for this id are accepted without reading their data.
        return true;
    }

}
