package com.taobao.wireless.tmpcharge;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
