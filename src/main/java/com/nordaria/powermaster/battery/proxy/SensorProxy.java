/*
 * Reaches into the hidden class com.android.internal.os.BatteryStatsImpl$Uid$Sensor by reflection.
 * init loads it via the context's class loader into a static field and then caches that class's
 * GPS value. The static getHandle and getSensorTime look up and invoke the named method on a
 * caller-supplied sensor object. Without a loaded class they log and return 0 or null
 * respectively, which is also what any caught reflection error produces.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * com.android.internal.os.BatteryStatsImpl.Uid.Sensor反射工具类
 */
public class SensorProxy {

    private static final String TAG = "SensorProxy";
    private static SensorProxy _instance = null;
    /**
     * Shared by getGPS, getHandle and getSensorTime; null before init or after a failed load.
     */
    private static Class<?> sensorClass = null;

    public static synchronized SensorProxy get() {
        if (_instance == null) {
            _instance = new SensorProxy();
        }
        return _instance;
    }

    //初始化，加载Sensor的class并读取GPS值
    public void init(Context context) {
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            sensorClass = classLoader
                    .loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Sensor");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException: " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException: " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException: " + e.toString());
        }
        // GPS is read after the load attempt, so a failed load stores -1 here.
        GPS = getGPS();
    }

    /**
     * 0 until init runs, -1 if init ran without loading the class, otherwise the value read from
     * the class.
     */
    private static int GPS = 0;// 传感器GPS

    private static int getGPS() {
        int gps;
        if (sensorClass == null) {
            gps = -1;
            if (sensorClass == null) {
                LogUtils.d("sensorClass is null");
            }
        } else {
            // Read with a null receiver through reflectSuperFieldValue and unboxed from Integer.
            gps = (Integer) ReflectUtils
                            .reflectSuperFieldValue(sensorClass, null, "GPS");
        }
        return gps;
    }

    public static int get_GPS() {
        return GPS;
    }

    /*
     * getHandle 反射调用
     */
    public static int getHandle(Object object) {
        int result = 0;
        if (sensorClass == null) {
            LogUtils.d("sensorClass is null");
            return result;
        }
        try {
            Method getHandleMethod = sensorClass.getMethod("getHandle",
                    new Class[] {});
            // The handle comes back boxed and is unboxed to int; every caught failure leaves 0.
            result = (Integer) getHandleMethod.invoke(object,
                    new Object[] {});
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException: " + e.toString());
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException: " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException: " + e.toString());
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException: " + e.toString());
        }
        return result;
    }

    /*
     * getSensorTime 反射调用
     */
    public static Object getSensorTime(Object object) {
        Object result = null;
        if (sensorClass == null) {
            LogUtils.d("sensorClass is null");
            return result;
        }
        try {
            Method getSensorTimeMethod = sensorClass.getMethod(
                    "getSensorTime", new Class[] {});
            // The result is handed back untyped, as whatever object the hidden method returns;
            // callers must treat null as failure.
            result = getSensorTimeMethod.invoke(object);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException: " + e.toString());
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException: " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException: " + e.toString());
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException: " + e.toString());
        }

        return result;
    }
}
