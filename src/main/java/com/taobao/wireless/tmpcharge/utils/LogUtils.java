/*
 * Writes verbose messages to the Android log under the single tag tmpcharge.
 */
package com.taobao.wireless.tmpcharge.utils;

import android.util.Log;

/**
 * App-wide verbose log over android.util.Log, under one tag.
 */
public class LogUtils {
    public static final String TAG = "tmpcharge";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
