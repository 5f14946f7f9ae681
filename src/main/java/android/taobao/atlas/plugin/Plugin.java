/*
 * Static access point to the runtime information a plugin receives from its container. attach must
 * run first, because exit and every getter without an Intent argument read the shared
 * runtimeContext and throw a NullPointerException while it is still null. The Intent variants
 * instead read the apk path and process name from extras that insertInfo2Intent writes under the
 * keys in Constants.
 */
package android.taobao.atlas.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.taobao.atlas.RunningMode;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class Plugin {
    private static RuntimeContext runtimeContext;

    protected static final Logger log = LoggerFactory.getInstance(Plugin.class);

    /**
     * 启动后回调，运行期信息动态绑定
     */
    public static void attach(RuntimeContext ctx){
        runtimeContext = ctx;
    }

    public static void exit(Context context) {
        // Outside plugin mode exit does nothing at all, not even log.
        if (RunningMode.isRunAsPlugin()) {
            if (log.isDebugEnabled()) {
                log.debug("exit apk");
            }
            Intent intent = new Intent();
            // setClassName takes the package from the container application and the class name
            // from the stored process name, so the process name must name a service class in that
            // package.
            intent.setClassName(runtimeContext.mContainerApplication, runtimeContext.mProcessName);
            // The exit action is the only signal carried; the service started with this intent
            // receives no reason or other extras.
            intent.setAction(Constants.EXIT_APP);
            context.startService(intent);
        }
    }

    public static class Constants {
        public static final String START_PROCESS = "start";
        public static final String STOP_PROCESS  = "stop";
        public static final String APK_PATH      = "apkpath";
        public static final String PROCESSNAME   = "service";
        public static final String EXIT_APP      = "exit";

        public static final String START_ACTIVITY = "start_activity";

        public static final String START_SERVICE  = "start_service";

        public static final String PLUGIN_APPLICATION_INTENT     = "plugin_send";

        public static final String PLUGIN_INTENT = "plugin_intent";

        public static final String OPTIMIZE_PLUGIN = "optimize_plugin";

        public static final String INSTALL_FOLDER = "install_folder";

        public static final String PLUGIN_PACKAGENAME = "plugin_packagename";
    }

    /**
     * @return 返回Atlas Java宿主的版本号
     */
    public static final String getAtlasVersion(){
        return "1.0.1";
    }

    public static String getApkPath(){
        return runtimeContext.mStrApkPath;
    }

    /**
     * Reads the value insertInfo2Intent stored under APK_PATH; if the extra is absent,
     * getStringExtra returns null.
     */
    public static String getApkPath(Intent intent){
        return intent.getStringExtra(Constants.APK_PATH);
    }

    public static String getProcessName(){
        return runtimeContext.mProcessName;
    }

    public static String getProcessName(Intent intent){
        return intent.getStringExtra(Constants.PROCESSNAME);
    }

    public static String getContainerActivityName(){
        return runtimeContext.mActivityName;
    }

    public static Application getContainerApplication(){
        return runtimeContext.mContainerApplication;
    }

    public static Bundle getExtras(){
        return runtimeContext.mExtras;
    }
    /**
     * Null arguments are skipped rather than written, so an existing extra under that key is left
     * as it was instead of being replaced by null.
     */
    public static void insertInfo2Intent(Intent intent, String apkPath, String processName) {
        if (apkPath != null) {
            intent.putExtra(Constants.APK_PATH, apkPath);
        }
        if (processName != null) {
            intent.putExtra(Constants.PROCESSNAME, processName);
        }
    }
}
