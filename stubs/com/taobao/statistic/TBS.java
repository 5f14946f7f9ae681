// Stand-in for the statistics SDK (com.taobao.statistic.TBS). It sends nothing: it keeps its
// settings and appends each page and control event to EVENTS, where a run can read them.
package com.taobao.statistic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TBS {
    /**
     * Events in the order they were given, e.g. "enter:ChargePlugin", "buttonClicked:next",
     * "ctrlClicked:Button:title_back", "updateUserAccount:nick".
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static Context environment;
    public static String appKey;
    public static String appSecret;
    public static String channel;
    public static boolean initialized = false;

    public static void setEnvironment(Context context) {
        environment = context;
    }

    public static void setKey(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    public static void init() {
        initialized = true;
    }

    public static void uninit() {
        initialized = false;
    }

    public static void updateUserAccount(String nick) {
        EVENTS.add("updateUserAccount:" + nick);
    }

    public static class Page {
        public static void create(String page) {
            EVENTS.add("create:" + page);
        }

        public static void enter(String page) {
            EVENTS.add("enter:" + page);
        }

        public static void leave(String page) {
            EVENTS.add("leave:" + page);
        }

        public static void destroy(String page) {
            EVENTS.add("destroy:" + page);
        }

        public static void buttonClicked(String name) {
            EVENTS.add("buttonClicked:" + name);
        }

        public static void ctrlClicked(CT type, String name) {
            EVENTS.add("ctrlClicked:" + type + ":" + name);
        }
    }
}
