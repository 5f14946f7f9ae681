/*
 * Returns a fresh AndroidLogger on every call, built from the class when one is given and
 * otherwise from the name; no instance is cached.
 */
package android.taobao.atlas.log;

import android.util.Log;

public class LoggerFactory {

    public static Logger getInstance(String name) {
        return getInstance(name, null);
    }

    public static Logger getInstance(Class clazz) {
        return getInstance(null, clazz);
    }

    private static Logger getInstance(String name, Class clazz) {
        return clazz != null ? new AndroidLogger(clazz) : new AndroidLogger(name);
    }

    public static int logLevel = Log.WARN;

}
