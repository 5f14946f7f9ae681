/*
 * Base for every per-service proxy: constructing one registers it with the ServiceProxyMgr
 * singleton under its id, and release removes it again. The manager's init must already have run,
 * or registration hits a null proxy table. transact wraps the caller's parcel in an envelope and
 * routes it through the manager; subclasses handle inbound calls in onTransact.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceProxy {
  private int serviceId = ServiceProxyMgr.INVALIDATE_SERVICE_ID;

  public ServiceProxy(int serviceId) {
    this.serviceId = serviceId;
    ServiceProxyMgr.getInstance().registerServiceProxy(serviceId, this);
  }

  public void release() {
    ServiceProxyMgr.getInstance().unregisterServiceProxy(serviceId);
  }

  /**
   * 远程调用
   */
  protected int transact(Parcel data, Parcel reply) throws RemoteException {
    Parcel parcel = Parcel.obtain();
    // Envelope layout is sender pid, byte length, then the marshalled bytes;
    // ProcessChannel.onTransact reads the same three values in this order and hands the pid to the
    // proxy as userId.
    parcel.writeInt(android.os.Process.myPid());
    byte[] bytes = data.marshall();
    parcel.writeInt(bytes.length);
    parcel.writeByteArray(bytes);
    try {
      return ServiceProxyMgr.getInstance().transact(serviceId, parcel, reply, 0);
    } finally {
      parcel.recycle();
    }
  }

  /**
   * 处理远程调用
   */
  protected abstract boolean onTransact(Parcel data, Parcel reply, int userId);

  /**
   * 注册一个IPC通道绑定成功后的回调。
   */
  protected void regBindSuccessListener(IPCBindListener listener) {
    ServiceProxyMgr.getInstance().regBindSuccessListener(listener);
  }

  /**
   * 取消注册
   */
  protected void unRegBindSuccessListener(IPCBindListener listener) {
    ServiceProxyMgr.getInstance().unRegBindSuccessListener(listener);
  }
}
