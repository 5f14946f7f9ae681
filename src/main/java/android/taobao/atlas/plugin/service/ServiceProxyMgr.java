/*
 * Singleton that owns one bound connection to a remote service and multiplexes all ServiceProxy
 * objects over it by service id. Outbound, ServiceProxy.transact calls transact here, which uses
 * the remote binder when it is alive and otherwise starts a bind and reports REMOTE_IPC_REBIND or
 * REMOTE_IPC_CANNOTBIND. Inbound, ProcessChannel unwraps the envelope and dispatches it to the
 * proxy registered for that transaction code. ServiceConnectionReceiver stores the binder and
 * notifies bind listeners; on disconnect it schedules a rebind on the main looper after 500 ms
 * unless destroy has run. Plugin.attach, then init, must precede creating any proxy.
 */
package android.taobao.atlas.plugin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;
import android.taobao.atlas.plugin.Plugin;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 跨进程调用管理器,位于插件进程中,管理插件进程内使用的跨进程通讯对象 Service Proxy
 */
public class ServiceProxyMgr implements Handler.Callback {
  public static final int                 REMOTE_REQUEST_SUCCESS = 1;
  /**
   * 当前进程无法进行绑定
   */
  public static final int                 REMOTE_IPC_CANNOTBIND = -3  ;
  /**
   * 当前进程需要重新进行绑定
   */
  public static final int                 REMOTE_IPC_REBIND = -2  ;
  /**
   * 远程调用失败
   */
  public static final int                 REMOTE_REQUEST_FAILED = -1;

  /**
   * 无效的服务id
   */
  public static final int                 INVALIDATE_SERVICE_ID = -1;

  public static final String REQUEST_PROCESS_ID = "process_key";
  /**
   * Guards init, so the second and later calls change nothing, even when they pass a different
   * serviceName.
   */
  private boolean                         initialized            = false;
  /**
   * Set by destroy; once true, neither handleMessage nor onServiceDisconnected binds again.
   */
  private boolean                         destroyed              = false;
  /**
   * 是否处于IPC绑定进行中
   */
  private boolean                         binding                = false;
  protected static final Logger            log                    = LoggerFactory
                                                                     .getInstance(ServiceProxyMgr.class);

  private ProcessChannel channel;
  private Handler handler;
  private static ServiceProxyMgr instance;
  protected SparseArray<ServiceProxy> mServiceProxys;
  /**
   * Remote binder from onServiceConnected; null before the first connection and again after a
   * disconnect.
   */
  private IBinder                         binder;
  private String                          serviceClassName;
  private ServiceConnection               connection;
  private ArrayList<IPCBindListener> bindListeners;

  protected ServiceProxyMgr() {
  }

  /**
   * Creates the instance on the first call; synchronized so that concurrent first callers all get
   * the same object.
   */
  public synchronized static ServiceProxyMgr getInstance() {
    if (null == instance) {
      instance = new ServiceProxyMgr();
    }
    return instance;
  }

  /**
   *
   * @param serviceName 用于跨进程通讯的服务类名
   */
  public void init(String serviceName) {
    // The proxy table and listener list are created before the bind starts, so connection
    // callbacks and proxy constructors find them in place; the handler is created last.
    if (!initialized) {
      serviceClassName = serviceName;
      mServiceProxys = new SparseArray<ServiceProxy>();
      bindListeners = new ArrayList<IPCBindListener>();
      this.bindRemoteService(Plugin.getContainerApplication().getBaseContext(), serviceName);
      channel = new ProcessChannel();
      initialized = true;
      handler = new Handler(Looper.getMainLooper(), this);
    }
  }

  /**
   * Returns the inbound binder, creating it on demand when init has not yet done so.
   */
  protected Binder getLoaclChannel() {
    if(channel==null){
      channel = new ProcessChannel();
    }
    return channel;
  }

  /**
   * Registering the same class again under an id replaces the earlier instance: two new
   * DataProxy() calls both use id 4 and the second wins, while a different class on id 4 throws.
   */
  public synchronized void registerServiceProxy(int serviceId, ServiceProxy serviceProxy) {
    if (serviceId == INVALIDATE_SERVICE_ID) {
      throw new RuntimeException("invalid service id,please don't use -1 for id");
    }
    ServiceProxy proxy = mServiceProxys.get(serviceId);
    if (proxy != null && !proxy.getClass().getName().equals(serviceProxy.getClass().getName())) {
      throw new RuntimeException("service id conflict");
    } else
      mServiceProxys.put(serviceId, serviceProxy);
  }

  public synchronized void unregisterServiceProxy(int serviceId) {
    mServiceProxys.remove(serviceId);
  }

  /**
   *
   * @return 1 成功；-1 远程调用失败；-2 正在重新绑定，请重试；-3 绑定失败
   * @throws RemoteException
   */
  protected int transact(int serviceId, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Example: a live binder whose transact returns true gives 1, and false gives -1; with a null
    // or dead binder and a bind already pending, bindRemoteService returns true and the result is
    // -2; if bindService refuses, -3.
    if (binder != null && binder.isBinderAlive()) {
      boolean result = binder.transact(serviceId, data, reply, flags);
      return result
          ? REMOTE_REQUEST_SUCCESS
          : REMOTE_REQUEST_FAILED;
    }
    boolean bResult = bindRemoteService(Plugin.getContainerApplication(), serviceClassName);
    return bResult
        ? REMOTE_IPC_REBIND
        : REMOTE_IPC_CANNOTBIND;
  }

  /**
   * Duplicate registrations are ignored; the list is locked on itself, apart from the manager's
   * own monitor.
   */
  protected void regBindSuccessListener(IPCBindListener listener) {
    synchronized (bindListeners) {
      if (!bindListeners.contains(listener)) {
        bindListeners.add(listener);
      }
    }
  }

  protected void unRegBindSuccessListener(IPCBindListener listener) {
    synchronized (bindListeners) {
      bindListeners.remove(listener);
    }
  }

  /**
   * destroyed is set first, so a disconnect callback arriving later schedules no rebind;
   * registered proxies are dropped, but bind listeners stay in the list.
   */
  public synchronized void destroy() {
    destroyed = true;
    if (connection != null) {
      Plugin.getContainerApplication().unbindService(connection);
    }
    mServiceProxys.clear();
    connection = null;
    handler = null;
  }

  private boolean bindRemoteService(Context context, String serviceClassName) {
    boolean result = true;
    // While a bind is pending, no second bindService call is made and true is returned, so callers
    // of transact see REMOTE_IPC_REBIND.
    if (!binding) {
      Intent intent = new Intent();
      intent.setClassName(context, serviceClassName);
      intent.putExtra(Plugin.Constants.PLUGIN_APPLICATION_INTENT,true);
      // Each bind gets a new ServiceConnectionReceiver; the one that connects is stored as
      // connection and later used by destroy to unbind.
      result = context.bindService(intent, new ServiceConnectionReceiver(),
          Context.BIND_AUTO_CREATE);
      if (result)
        binding = true;
    }
    return result;
  }

  /**
   * Local binder that receives incoming calls and routes them by transaction code to the
   * registered proxies.
   */
  public class ProcessChannel extends Binder {

    @Override
    protected boolean onTransact(int serviceId, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      ServiceProxy proxy;
      // Only the lookup holds the manager's lock; the proxy's onTransact runs without it.
      synchronized (ServiceProxyMgr.this) {
        proxy = mServiceProxys.get(serviceId);
      }
      // An unknown id returns false without reading any of the data.
      if (proxy == null) {
        return false;
      }
      // Reads the envelope in the order ServiceProxy.transact wrote it; an 8-byte payload arrives
      // as pid, 8, then the 8 bytes, which are unmarshalled into a fresh parcel.
      int pid = data.readInt();
      Parcel parcel = Parcel.obtain();
      byte[] bytes = new byte[data.readInt()];
      data.readByteArray(bytes);
      parcel.unmarshall(bytes, 0, bytes.length);
      // Rewinds after unmarshall so the proxy reads its payload from the start.
      parcel.setDataPosition(0);
      try {
        return proxy.onTransact(parcel, reply, pid);
      } finally {
        parcel.recycle();
      }
    }

  }

  @Override
  public boolean handleMessage(Message msg) {
    // Acts only on the rebind message that onServiceDisconnected schedules; returning false lets
    // the Handler's own handleMessage run as well.
    if (msg.what == REMOTE_IPC_REBIND && !destroyed) {
      bindRemoteService(Plugin.getContainerApplication(), serviceClassName);
    }
    return false;
  }

  public class ServiceConnectionReceiver implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      if (log.isDebugEnabled()) {
        log.debug("Binder service success");
      }
      // The binder is stored before listeners run, so a listener that calls transact, as
      // PluginExit does, reaches the live binder at once.
      ServiceProxyMgr.this.binder = binder;
      ServiceProxyMgr.this.connection = this;
      synchronized (bindListeners) {
        Iterator<IPCBindListener> iterator = bindListeners.iterator();
        while (iterator.hasNext()) {
          IPCBindListener listener = iterator.next();
          listener.onIPCBinded();
        }
      }
      // Cleared only after all listeners have returned, so a bind requested from a listener would
      // be skipped as still pending.
      binding = false;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      if (log.isDebugEnabled()) {
        log.debug("unBinder service success");
      }
      // With binder cleared, the next transact starts a bind and returns REMOTE_IPC_REBIND until a
      // connection is made again.
      ServiceProxyMgr.this.binder = null;
      ServiceProxyMgr.this.connection = null;
      // The dead binding is released, so the rebind below leaves a single one.
      Plugin.getContainerApplication().unbindService(this);
      synchronized (bindListeners) {
        Iterator<IPCBindListener> iterator = bindListeners.iterator();
        while (iterator.hasNext()) {
          IPCBindListener listener = iterator.next();
          listener.onIPCUnbinded();
        }
      }
      // Cleared so the delayed rebind in handleMessage is allowed to call bindService.
      binding = false;
      // 当前恢复点重新绑定
      if (!destroyed) {
        // The 500 ms delay posts the rebind to the main looper instead of binding inside this
        // callback; handler is null after destroy, which the destroyed check keeps from being
        // reached.
        handler.sendEmptyMessageDelayed(REMOTE_IPC_REBIND, 500);
      }
    }

  }
}
