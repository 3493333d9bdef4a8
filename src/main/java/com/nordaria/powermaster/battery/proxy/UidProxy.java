/*
 * Reads per-app battery data from BatteryStatsImpl.Uid objects by reflection. init loads the Uid
 * class. Every static getter then passes the Uid object it is given, the method name and the
 * parameter types to invoke. invoke returns the getter's default, 0 or null, when the class is
 * missing or the call fails. The maps it returns hold further platform objects that the Proc,
 * Wakelock, Sensor and Timer proxies read.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;

import com.nordaria.lib.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * com.android.internal.os.BatteryStatsImpl.Uid反射工具类
 */
public class UidProxy {

    private static final String TAG = "UidProxy";
    private static UidProxy _instance = null;
    private static Class<?> uidClass = null;

    public static synchronized UidProxy get() {
        if (_instance == null) {
            _instance = new UidProxy();
        }
        return _instance;
    }

    //初始化，加载Uid的class
    public void init(Context context) {
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            uidClass = classLoader
                    .loadClass("com.android.internal.os.BatteryStatsImpl$Uid");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        }
    }

    /*
     * getUid 反射调用
     */
    public static int getUid(Object object) {
        // A failed call yields 0, the same number AppInfoManager maps to the Android system name.
        return (Integer) invoke(object, 0, "getUid", new Class[] {});
    }

    /*
     * getProcessStats 反射调用, 值为BatteryStatsImpl.Uid.Proc
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getProcessStats(Object object) {
        // Null on failure rather than empty, so callers must check before iterating.
        return (Map<String, Object>) invoke(object, null, "getProcessStats", new Class[] {});
    }

    /*
     * getWakelockStats 反射调用, 值为BatteryStatsImpl.Uid.Wakelock
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getWakelockStats(Object object) {
        return (Map<String, Object>) invoke(object, null, "getWakelockStats", new Class[] {});
    }

    /*
     * getSensorStats 反射调用, 值为BatteryStatsImpl.Uid.Sensor
     */
    @SuppressWarnings("unchecked")
    public static Map<Integer, Object> getSensorStats(Object object) {
        // The keys are Integers, but SensorStatsCore iterates only the values and reads each
        // sensor's handle from the value, to match it against SensorManager's list.
        return (Map<Integer, Object>) invoke(object, null, "getSensorStats", new Class[] {});
    }

    /*
     * getTcpBytesReceived 反射调用
     */
    public static long getTcpBytesReceived(Object object, int which) {
        // The per-uid byte counters take the same which selector as the timers; 0L keeps the
        // default a Long for the cast.
        return (Long) invoke(object, 0L, "getTcpBytesReceived", new Class[] { int.class }, which);
    }

    /*
     * getTcpBytesSent 反射调用
     */
    public static long getTcpBytesSent(Object object, int which) {
        return (Long) invoke(object, 0L, "getTcpBytesSent", new Class[] { int.class }, which);
    }

    /*
     * getWifiRunningTime 反射调用, 单位微秒
     */
    public static long getWifiRunningTime(Object object, long batteryRealtime, int which) {
        // Returned in microseconds like the Timer totals, so a caller that wants milliseconds
        // divides by 1000.
        return (Long) invoke(object, 0L, "getWifiRunningTime",
                new Class[] { long.class, int.class }, batteryRealtime, which);
    }

    /**
     * Calls the named Uid method on object; gives defValue when the class is not loaded or the
     * call fails.
     */
    private static Object invoke(Object object, Object defValue, String methodName,
            Class<?>[] argClasses, Object... args) {
        Object result = defValue;
        // Unlike BatteryStatsImplProxy there is no stored instance to check, since the target
        // object comes from the caller.
        if (uidClass == null) {
            LogUtils.d(TAG, "uidClass is null");
            return result;
        }
        try {
            Method method = uidClass.getMethod(methodName, argClasses);
            // object must be an instance of the loaded Uid class; anything else makes
            // Method.invoke throw IllegalArgumentException, which is caught and yields defValue.
            result = method.invoke(object, args);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException : " + e.toString());
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException : " + e.toString());
        }
        return result;
    }
}
