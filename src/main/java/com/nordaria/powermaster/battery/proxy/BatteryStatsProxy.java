/*
 * Reads two int constants and the service name from android.os.BatteryStats by reflection, and
 * fetches the raw battery statistics from the system service. init loads the class and overwrites
 * the static defaults. getStatistics then looks up the binder under SERVICE_NAME, wraps it with
 * IBatteryStats.Stub.asInterface and calls getStatistics, returning the parcel bytes that
 * BatteryStatsImplProxy.init unmarshals. Calling getStatistics before init uses the fallback
 * service name.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;
import android.os.IBinder;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * android.os.BatteryStats常量与IBatteryStats服务反射工具类
 */
public class BatteryStatsProxy {

    private static final String TAG = "BatteryStatsProxy";
    private static BatteryStatsProxy _instance = null;
    private static Class<?> batteryStatsClass = null;

    public static synchronized BatteryStatsProxy get() {
        if (_instance == null) {
            _instance = new BatteryStatsProxy();
        }
        return _instance;
    }

    //初始化，加载BatteryStats的class并读取常量
    public void init(Context context) {
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            batteryStatsClass = classLoader.loadClass("android.os.BatteryStats");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        }
        // Both are -1 when they can't be read; the Proc and Wakelock proxies skip -1.
        STATS_SINCE_UNPLUGGED = getIntConstant("STATS_SINCE_UNPLUGGED");
        WAKE_TYPE_PARTIAL = getIntConstant("WAKE_TYPE_PARTIAL");
        // A missing SERVICE_NAME field leaves the current value untouched rather than resetting
        // it.
        Object serviceName = ReflectUtils.reflectFieldValue(batteryStatsClass, null, "SERVICE_NAME");
        if (serviceName != null) {
            SERVICE_NAME = (String) serviceName;
        }
    }

    private static int getIntConstant(String name) {
        Object value = ReflectUtils.reflectFieldValue(batteryStatsClass, null, name);
        // A found field is unboxed from Integer, and -1 marks a missing one; TimerProxy, for
        // example, returns 0 without calling the platform when which is -1.
        return value == null ? -1 : (Integer) value;
    }

    /**
     * Before API 19 the service is registered under "batteryinfo" and BatteryStats has no
     * SERVICE_NAME.
     */
    private static String SERVICE_NAME = "batteryinfo";

    /**
     * Stays -1 until init reads the platform value.
     */
    private static int STATS_SINCE_UNPLUGGED = -1;

    public int get_STATS_SINCE_UNPLUGGED() {
        return STATS_SINCE_UNPLUGGED;
    }

    /**
     * SoftCals passes this to WakelockProxy.getWakeTime to pick the partial wake lock timer; it
     * stays -1 until init reads it.
     */
    private static int WAKE_TYPE_PARTIAL = -1;

    public int get_WAKE_TYPE_PARTIAL() {
        return WAKE_TYPE_PARTIAL;
    }

    /*
     * ServiceManager.getService + IBatteryStats.Stub.asInterface + getStatistics 反射调用,
     * 返回Parcel序列化后的统计数据
     */
    public byte[] getStatistics(Context context) {
        byte[] result = null;
        if (context == null) {
            return result;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            // getService is a static method, hence the null target; it returns the registered
            // service's IBinder.
            Method getServiceMethod = classLoader.loadClass("android.os.ServiceManager")
                    .getMethod("getService", String.class);
            Object binder = getServiceMethod.invoke(null, SERVICE_NAME);
            Method asInterfaceMethod = classLoader
                    .loadClass("com.android.internal.app.IBatteryStats$Stub")
                    .getMethod("asInterface", IBinder.class);
            // asInterface wraps the raw binder in the IBatteryStats interface so that its methods
            // can be called through reflection.
            Object batteryInfo = asInterfaceMethod.invoke(null, binder);
            Method getStatisticsMethod = classLoader
                    .loadClass("com.android.internal.app.IBatteryStats")
                    .getMethod("getStatistics");
            // getStatistics returns the whole stats object flattened to parcel bytes. Any of the
            // caught failures leaves result null, which BatteryStatsImplProxy.init treats as no
            // data.
            result = (byte[]) getStatisticsMethod.invoke(batteryInfo);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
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
