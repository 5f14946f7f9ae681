/*
 * Holds two process-wide flags for how the app is run; hosts write them through the setters, other
 * code reads them through the getters, and both start false.
 */
package android.taobao.atlas;

/**
 * How the app runs. Standalone by default; a host that loads the app as a plug-in (or deploys it
 * dynamically) says so through the setters, next to its Plugin.attach call.
 */
public class RunningMode {
    private static boolean runAsPlugin = false;
    private static boolean runAsDynamicDeploy = false;

    public static boolean isRunAsPlugin() {
        return runAsPlugin;
    }

    public static boolean isRunAsDynamicDeploy() {
        return runAsDynamicDeploy;
    }

    /**
     * The two flags are independent, so setting one never changes the other.
     */
    public static void setRunAsPlugin(boolean plugin) {
        runAsPlugin = plugin;
    }

    public static void setRunAsDynamicDeploy(boolean dynamicDeploy) {
        runAsDynamicDeploy = dynamicDeploy;
    }
}
