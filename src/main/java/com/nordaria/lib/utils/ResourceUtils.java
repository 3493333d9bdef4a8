/*
 * Reaches app resources through XjjApp.self(), so no Context is passed in; the varargs getString
 * fills the string resource's format arguments.
 */
package com.nordaria.lib.utils;

import android.content.res.Resources;

import com.nordaria.powermaster.XjjApp;

/**
 * 资源工具类
 */
public class ResourceUtils {
    public static Resources get() {
        return XjjApp.self().getResources();
    }

    public static String getString(int resId) {
        return get().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return get().getString(resId, args);
    }
}
