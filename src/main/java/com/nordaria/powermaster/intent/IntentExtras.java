/*
 * Process-wide store for objects passed between screens outside an Intent, keyed by class name
 * plus key. For example, Foo.class in package com.example with "id" maps to "com.example.Foo_id".
 * Entries stay until removed.
 */
package com.nordaria.powermaster.intent;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntentExtras {
    /**
     * A null class or empty key returns false without storing anything; a null value makes
     * ConcurrentHashMap throw NullPointerException.
     */
    public static boolean put(Class clz, String key, Object value) {
        if (clz != null && !TextUtils.isEmpty(key)) {
            return put(clz.getName() + "_" + key, value);
        }
        return false;
    }

    public static Object get(Class clz, String key) {
        if (clz != null && !TextUtils.isEmpty(key)) {
            return get(clz.getName() + "_" + key);
        }

        return null;
    }

    /**
     * Returns true even when no entry existed.
     */
    public static boolean remove(Class clz, String key) {
        if (clz != null && !TextUtils.isEmpty(key)) {
            return remove(clz.getName() + "_" + key);
        }

        return false;
    }


    /**
     * ConcurrentHashMap lets threads put and get without outside locking.
     */
    private static Map<String, Object> mMap = new ConcurrentHashMap<String, Object>();

    private static boolean put(String key, Object value) {
        boolean ret = false;
        if (mMap != null) {
            mMap.put(key, value);
            ret = true;
        }
        return ret;
    }

    private static Object get(String key) {
        if (mMap != null) {
            return mMap.get(key);
        }
        return null;
    }

    private static boolean remove(String key) {
        boolean ret = false;
        if (mMap != null) {
            mMap.remove(key);
            ret = true;
        }

        return ret;
    }
}
