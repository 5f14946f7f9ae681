/*
 * Client-side proxy registered under COMPONENT_STARTER that asks the remote side to start an
 * Activity. startActivity writes an opcode and the Intent into a parcel, sends it through
 * ServiceProxy.transact and only logs the outcome. The caller gets no result, and nothing is
 * retried when the channel is still binding. Incoming calls for this id are accepted without
 * reading their data.
 */
package android.taobao.atlas.plugin.service;

import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

/**
 * 动态命令转发服务，通过跨进程通道请求启动Activity
 */
public class ComponentStarter extends ServiceProxy {
    protected static final Logger log = LoggerFactory.getInstance(ComponentStarter.class);
    public static final int START_ACTIVITY = 1;

    public ComponentStarter() {
        super(ProcessServiceId.COMPONENT_STARTER);
    }

    public void startActivity(Intent intent) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Payload layout is the opcode first, then the Intent written with writeValue; anything
        // that reads this payload must read it in that order.
        parcel.writeInt(START_ACTIVITY);
        parcel.writeValue(intent);
        try {
            int result = transact(parcel, reply);
            // REMOTE_IPC_REBIND means a bind was started or is pending, so the request was
            // dropped, not queued; the caller has to call again later.
            if (result == ServiceProxyMgr.REMOTE_IPC_REBIND) {
                if (log.isDebugEnabled())
                    log.debug("startActivity failed, channel is not ready");
            } else if (result == ServiceProxyMgr.REMOTE_REQUEST_SUCCESS) {
                if (log.isDebugEnabled()) {
                    log.debug("startActivity success");
                }
            } else if (result == ServiceProxyMgr.REMOTE_REQUEST_FAILED) {
                log.error("startActivity failed");
            } else if (result == ServiceProxyMgr.REMOTE_IPC_CANNOTBIND) {
                log.error("startActivity failed, channel is invalid");
            }
        } catch (RemoteException e) {
            log.error("RemoteException >>>", e);
        }
        // Both parcels are recycled after every outcome, including a RemoteException, because the
        // catch logs and falls through instead of rethrowing.
        parcel.recycle();
        reply.recycle();
    }

    @Override
    protected boolean onTransact(Parcel data, Parcel reply, int userId) {
        return true;
    }
}
