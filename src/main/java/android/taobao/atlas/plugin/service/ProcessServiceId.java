/*
 * Integer ids used as binder transaction codes to route calls to the matching ServiceProxy; each
 * proxy class passes one to its constructor.
 */
package android.taobao.atlas.plugin.service;

public class ProcessServiceId {
  public static final int SERVICE_USERID = 1001;
  /**
   * 上报运行时状态数据.
   */
  public static final int PROCESS_REPORTER = 1;
  /**
   *  下发退出插件的事件.
   */
  public static final int PLUGIN_EXIT = 2;
  /**
   * 插件中暴露的动态命令逻辑
   */
  public static final int COMPONENT_STARTER = 3;

  /**
   * 插件中数据服务逻辑
   */
  public static final int DATA_SERVICE = 4;
}
