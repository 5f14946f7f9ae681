/*
 * Plain holder for a container's runtime state: application, package info, process and activity
 * names, package manager, apk path and extras. All fields are public and start as null. copy moves
 * these seven values onto another object by field name.
 */
package android.taobao.atlas.plugin;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.taobao.atlas.hack.FieldAccessor;

public class RuntimeContext {
    public Application mContainerApplication;
    public PackageInfo mPackageInfo;
    public String mProcessName;
    public String mActivityName;
    public PackageManager mPackageManager;
    public String mStrApkPath;
    public Bundle mExtras;

    /**
     * Copy from src,reflect to inject field to dst
     */
    public static void copy(RuntimeContext src,Object dst){
        // dst is typed Object and each field is looked up on its runtime class by name, so dst can
        // be a class this code cannot reference directly, provided it declares fields with these
        // seven names; the values are read from src one by one and set on dst in the same order.
        Object result = FieldAccessor.getField(src.getClass(),src,"mContainerApplication");
        FieldAccessor.setField(dst.getClass(),dst,"mContainerApplication",result);

        result = FieldAccessor.getField(src.getClass(),src,"mPackageInfo");
        FieldAccessor.setField(dst.getClass(),dst,"mPackageInfo",result);

        result = FieldAccessor.getField(src.getClass(), src, "mProcessName");
        FieldAccessor.setField(dst.getClass(), dst, "mProcessName", result);

        result = FieldAccessor.getField(src.getClass(), src, "mActivityName");
        FieldAccessor.setField(dst.getClass(), dst, "mActivityName", result);

        result = FieldAccessor.getField(src.getClass(), src, "mPackageManager");
        FieldAccessor.setField(dst.getClass(), dst, "mPackageManager", result);

        result = FieldAccessor.getField(src.getClass(), src, "mStrApkPath");
        FieldAccessor.setField(dst.getClass(), dst, "mStrApkPath", result);

        result = FieldAccessor.getField(src.getClass(), src, "mExtras");
        FieldAccessor.setField(dst.getClass(), dst, "mExtras", result);
    }
}
