/*
 * Callbacks that ServiceProxyMgr fires when its IPC channel connects or disconnects.
 */
package android.taobao.atlas.plugin.service;

public interface IPCBindListener {
    /**
     * 通道连接
     */
    void onIPCBinded();

    /**
     * 通道断开
     */
    void onIPCUnbinded();
}
