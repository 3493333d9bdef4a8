/*
 * Holds a process-wide Context and a development flag in static fields; getContext returns null
 * until init has run.
 */
package com.nordaria.lib.config;

import android.content.Context;

public class XjjLibGlobal {
    private static boolean isDev = false;
    private static Context self;

    public static void init(Context context) {
        XjjLibGlobal.self = context;
    }

    public static Context getContext() {
        return XjjLibGlobal.self;
    }

    public static boolean isDev() {
        return isDev;
    }

    public static void setDev(boolean b) {
        isDev = b;
    }

    public static void exit() {
    }
}
