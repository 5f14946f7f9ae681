/*
 * Keeps device and client details in public static fields that other code reads directly: screen
 * size, package name and version, IMEI and IMSI, an OS description, and a chosen city stored in
 * the tw_prefs preferences. init fills these once per process, and readers see defaults until it
 * has run. setClientCity updates the city fields and writes them back, so a later process's init
 * reloads the same city.
 */
package com.taobao.wireless.tmpcharge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ClientInfo {

    public static int CLIENT_SCREEN_W = 0;
    public static int CLIENT_SCREEN_H = 0;

    public static String CLIENT_APP_NAME;
    public static String CLIENT_IMEI;
    public static String CLIENT_IMSI;
    public static String CLIENT_CITY_ID = null;
    public static String CLIENT_CITY_NAME = null;
    public static String CLIENT_CITY_CODE = null;
    public static String CLIENT_VERSION;
    /**
     * Built once at class load as model;release;android_sdk_ followed by the SDK string.
     */
    public static String CLIENT_OS = Build.MODEL + ";" + Build.VERSION.RELEASE + ";android_sdk_"
            + Build.VERSION.SDK;
    public static long SERVER_TIME_OFFSET = 0;

    public static final String CITY_INFO_PREFERENCES = "tw_prefs";
    private static final String KEY_CITYID = "client_cityId";
    private static final String KEY_CITYNAME = "client_cityName";
    private static final String KEY_CITYCODE = "client_cityCode";
    private static SharedPreferences prefs;

    private static boolean mHasInited = false;

    public static void init(Context context) {
        // The flag is set before any work, so if a later step throws, init is not retried in this
        // process.
        if (!mHasInited) {
            mHasInited = true;
            prefs = context.getSharedPreferences(CITY_INFO_PREFERENCES, Context.MODE_PRIVATE);
            getIMEI(context);
            getClientCity(prefs);
            getPackVersion(context);
            getScreenSize(context);
        }
    }

    private static void getPackVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            String appName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(appName, 0);
            CLIENT_VERSION = info.versionName;
            CLIENT_APP_NAME = appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty device id or subscriber id is replaced by a fixed 15-digit fallback, so both fields
     * are non-empty after this method returns.
     */
    private static void getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        CLIENT_IMEI = tm.getDeviceId();
        CLIENT_IMSI = tm.getSubscriberId();
        if (TextUtils.isEmpty(CLIENT_IMEI)) {
            CLIENT_IMEI = "123451234567890";
        }
        if (TextUtils.isEmpty(CLIENT_IMSI)) {
            CLIENT_IMSI = "123456789012345";
        }
    }

    /**
     * With nothing stored, the city id stays null while the name and code take their fixed
     * defaults.
     */
    private static void getClientCity(SharedPreferences prefs) {
        if (prefs != null) {
            CLIENT_CITY_ID = prefs.getString(KEY_CITYID, null);
            CLIENT_CITY_NAME = prefs.getString(KEY_CITYNAME, "北京市");
            CLIENT_CITY_CODE = prefs.getString(KEY_CITYCODE, "010");
        }
    }

    /**
     * The screen fields stay 0 if there is no window manager or default display.
     */
    private static void getScreenSize(Context context) {
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display d = mWm.getDefaultDisplay();
            if (d != null) {
                d.getMetrics(dm);
                CLIENT_SCREEN_W = dm.widthPixels;
                CLIENT_SCREEN_H = dm.heightPixels;
            }
        }
    }

    /**
     * Does nothing unless both cityId and cityName are non-null; cityCode may be null and is
     * stored as is. It opens the preferences itself when init has not run, and commit writes
     * synchronously before returning.
     */
    public static void setClientCity(Context context, String cityId, String cityName, String cityCode) {
        if (cityId != null && cityName != null) {
            CLIENT_CITY_ID = cityId;
            CLIENT_CITY_NAME = cityName;
            CLIENT_CITY_CODE = cityCode;
            if (prefs == null) {
                prefs = context.getSharedPreferences(CITY_INFO_PREFERENCES, Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putString(KEY_CITYID, cityId);
            spEditor.putString(KEY_CITYNAME, cityName);
            spEditor.putString(KEY_CITYCODE, cityCode);
            spEditor.commit();
        }
    }

}
