/*
 * Reads CPU timing values from battery-stats process records through reflection on the hidden
 * class com.android.internal.os.BatteryStatsImpl$Uid$Proc. The singleton's init loads that class
 * with the context's class loader into a static field that the four static getters share.
 * get().init(context) must therefore succeed before any getter can return anything but 0. Each
 * getter looks the method up by name and parameter types on every call and invokes it on the
 * caller's object with the given which (and step) values. It logs and returns 0 when which is
 * negative, the class is missing, or reflection throws one of the caught exceptions.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;

import com.nordaria.lib.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * com.android.internal.os.BatteryStatsImpl.Uid.Proc反射工具类
 */
public class ProcProxy {

    private static final String TAG = "ProcProxy";
    private static ProcProxy _instance = null;
    /**
     * Null until init loads the class; stays null when the context is null or loading fails.
     */
    private static Class<?> procClass = null;

    public static synchronized ProcProxy get() {
        if (_instance == null) {
            _instance = new ProcProxy();
        }
        return _instance;
    }

    //初始化，加载Proc的class
    public void init(Context context) {
        // A null context returns early and leaves any class loaded by an earlier call in place.
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            // The $ separators give the binary names of the nested classes Uid and Proc inside
            // BatteryStatsImpl, as loadClass expects.
            procClass = classLoader
                    .loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Proc");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        }
    }

    /*
     * getUserTime 反射调用
     */
    public static long getUserTime(Object object, int which) {
        // 0 doubles as the failure value, so callers cannot tell a real zero time from an error.
        long result = 0;
        if (which < 0 || procClass == null) {
            return result;
        }
        try {
            // procClass is only set by init; if init was not called or the class load failed, the
            // check above has already returned 0.
            Method getUserTimeMethod = procClass.getMethod("getUserTime",
                    new Class[] { int.class });
            // The object must be an instance of the loaded Proc class; otherwise invoke throws
            // IllegalArgumentException, which is logged and yields 0. The Long result is unboxed
            // into the primitive.
            result = (Long) getUserTimeMethod.invoke(object,
                    new Object[] { which });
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

    /*
     * getSystemTime 反射调用
     */
    public static long getSystemTime(Object object, int which) {
        // Same lookup and fallback as getUserTime, applied to the getSystemTime method.
        long result = 0;
        if (which < 0 || procClass == null) {
            return result;
        }
        try {
            Method getSystemTimeMethod = procClass.getMethod("getSystemTime",
                    new Class[] { int.class });
            result = (Long) getSystemTimeMethod.invoke(object,
                    new Object[] { which });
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
     * getForegroundTime 反射调用
     */
    public static long getForegroundTime(Object object, int which) {
        // Same pattern again, applied to getForegroundTime.
        long result = 0;
        if (which < 0 || procClass == null) {
            return result;
        }
        try {
            Method getForegroundTimeMethod = procClass.getMethod(
                    "getForegroundTime", new Class[] { int.class });
            result = (Long) getForegroundTimeMethod.invoke(object,
                    new Object[] { which });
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

    /*
     * getTimeAtCpuSpeedStep 反射调用
     */
    public static long getTimeAtCpuSpeedStep(Object object, int step,
            int which) {
        long result = 0;
        // Only which is range-checked here; step goes to the target method unchecked.
        if (which < 0 || procClass == null) {
            return result;
        }
        try {
            Method getTimeAtCpuSpeedStepMethod = procClass.getMethod(
                    "getTimeAtCpuSpeedStep",
                    new Class[] { int.class, int.class });
            // Both ints are boxed into the argument array in the order step, which, matching the
            // (int, int) signature looked up above.
            result = (Long) getTimeAtCpuSpeedStepMethod.invoke(object,
                    new Object[] { step, which });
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
