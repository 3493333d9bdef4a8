/*
 * Reads the total time of a BatteryStatsImpl Timer object by reflection. init loads the Timer
 * class. getTotalTimeLocked is static and works on whatever timer object a caller got from the
 * Sensor or Wakelock proxies, returning 0 until init has run.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;

import com.nordaria.lib.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * com.android.internal.os.BatteryStatsImpl.Timer反射工具类
 */
public class TimerProxy {

    private static final String TAG = "TimerProxy";
    private static TimerProxy _instance = null;
    private static Class<?> timerClass = null;

    public static synchronized TimerProxy get() {
        if (_instance == null) {
            _instance = new TimerProxy();
        }
        return _instance;
    }

    //初始化，加载Timer的class
    public void init(Context context) {
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            timerClass = classLoader
                    .loadClass("com.android.internal.os.BatteryStatsImpl$Timer");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        }
    }

    /*
     * getTotalTimeLocked 反射调用, 单位微秒
     */
    public static long getTotalTimeLocked(Object object, long batteryRealtime, int which) {
        long result = 0;
        // A which of -1 is the marker BatteryStatsProxy leaves when STATS_SINCE_UNPLUGGED could
        // not be read, so the call is skipped and 0 is returned.
        if (timerClass == null || which < 0) {
            return result;
        }
        try {
            Method getTotalTimeLockedMethod = timerClass.getMethod("getTotalTimeLocked",
                    new Class[] { long.class, int.class });
            // The result is in microseconds; SensorStatsCore and SoftCals divide it by 1000, so
            // 2,500,000 gives 2,500 ms. Callers check the timer for null first, since an instance
            // method cannot be invoked on null.
            result = (Long) getTotalTimeLockedMethod.invoke(object,
                    new Object[] { batteryRealtime, which });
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
