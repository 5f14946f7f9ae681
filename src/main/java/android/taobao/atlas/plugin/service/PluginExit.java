/*
 * Sends an exit reason to the remote side under PLUGIN_EXIT and retries once the channel comes up.
 * When transact reports REMOTE_IPC_REBIND, the reason is kept in pendingExitMessage and this
 * object registers itself as a bind listener; onIPCBinded then calls exit again with it. Any other
 * outcome clears the pending reason, as does chearState.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class PluginExit extends ServiceProxy implements IPCBindListener {
    protected static final Logger  log = LoggerFactory.getInstance(PluginExit.class);
    /**
     * Only the latest reason is kept; a second exit call during the same rebind replaces the first
     * reason.
     */
    private String pendingExitMessage;

    public PluginExit() {
        super(ProcessServiceId.PLUGIN_EXIT);
    }

    public void exit(String reason) {
        Parcel reply = Parcel.obtain();
        Parcel parcel = Parcel.obtain();

        parcel.writeString(reason);
        try {
            int ret = transact(parcel, reply);
            if (ret == ServiceProxyMgr.REMOTE_IPC_REBIND){
                // The manager skips duplicates, so repeated rebind outcomes register this object
                // only once.
                this.regBindSuccessListener(this);
                pendingExitMessage = reason;
                if (log.isDebugEnabled()) {
                    log.debug("exit failed,channel is not ready: " + reason);
                }
            } else {
                // Failure and an unbindable channel also clear the pending reason, so only the
                // rebind case leads to a retry.
                pendingExitMessage = null;

                if (ret == ServiceProxyMgr.REMOTE_REQUEST_SUCCESS) {
                    if (log.isDebugEnabled()) {
                        log.debug("exit success: " + reason);
                    }
                } else if (ret == ServiceProxyMgr.REMOTE_REQUEST_FAILED){
                    if (log.isWarnEnabled()) {
                        log.warn("exit failed: " + reason);
                    }
                } else if (ret == ServiceProxyMgr.REMOTE_IPC_CANNOTBIND){
                    if (log.isWarnEnabled()) {
                        log.warn("exit failed,channel is invalid: " + reason);
                    }
                }
            }
        } catch (RemoteException e) {
            log.error("RemoteException", e);
        }

        parcel.recycle();
        reply.recycle();
    }

    @Override
    protected boolean onTransact(Parcel data, Parcel reply, int userId) {
        return true;
    }

    /**
     * 清除状态
     */
    public void chearState(){
        pendingExitMessage = null;
    }
    @Override
    public void onIPCBinded() {
        if(pendingExitMessage!=null){
            if(log.isDebugEnabled()){
                log.debug("exit retry: "+pendingExitMessage);
            }
            // Runs inside the manager's listener loop after the new binder is stored, so the retry
            // reaches the live binder and clears the pending reason on any outcome but another
            // rebind.
            this.exit(pendingExitMessage);
        }
    }

    @Override
    public void onIPCUnbinded() {
    }
}
