/*
 * Rebuilds a BatteryStatsImpl object from the parcel bytes that BatteryStatsProxy.getStatistics
 * returns, then reads device-wide totals from it by reflection. init must run first. It loads the
 * class, unmarshals the bytes through the class's CREATOR and keeps the result in a static field
 * that every getter shares. Each getter passes a method name, the exact parameter types and its
 * arguments to invoke. invoke returns the given default whenever the instance is missing or the
 * reflective call fails, so callers get 0 or null rather than an exception.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * com.android.internal.os.BatteryStatsImpl反射工具类
 */
public class BatteryStatsImplProxy {

    private static final String TAG = "BatteryStatsImplProxy";
    /**
     * The state is static, so the singleton from get() and the static invoke helper share one
     * class and one instance; a later init replaces both.
     */
    private static BatteryStatsImplProxy _instance = null;
    private static Class<?> batteryStatsImplClass = null;
    private static Object batteryStatsImpl = null;

    public static synchronized BatteryStatsImplProxy get() {
        if (_instance == null) {
            _instance = new BatteryStatsImplProxy();
        }
        return _instance;
    }

    //初始化，加载BatteryStatsImpl的class并从统计数据还原实例
    public void init(Context context, byte[] statsParcelBytes) {
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            batteryStatsImplClass = classLoader
                    .loadClass("com.android.internal.os.BatteryStatsImpl");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        }
        // Without the class or the bytes the instance stays null and every getter gives 0.
        batteryStatsImpl = null;
        // CREATOR is the class's Parcelable.Creator, read as a static field, so no
        // BatteryStatsImpl instance is needed to build one.
        Object creator = ReflectUtils.reflectFieldValue(batteryStatsImplClass, null, "CREATOR");
        if (creator != null && statsParcelBytes != null) {
            Parcel parcel = Parcel.obtain();
            // unmarshall copies the bytes in and leaves the read position at their end, so
            // setDataPosition(0) is needed before createFromParcel, or reading would start past
            // the data.
            parcel.unmarshall(statsParcelBytes, 0, statsParcelBytes.length);
            parcel.setDataPosition(0);
            batteryStatsImpl = ((Parcelable.Creator<?>) creator).createFromParcel(parcel);
            // recycle hands the Parcel back to the platform pool once the object has been read out
            // of it.
            parcel.recycle();
        }
    }

    public long computeBatteryRealtime(long curTime, int which) {
        // The default's boxed type must match the cast. Long getters pass 0L and the int getter
        // passes 0, because casting a boxed Integer default to Long would throw
        // ClassCastException.
        return (Long) invoke(0L, "computeBatteryRealtime",
                new Class[] { long.class, int.class }, curTime, which);
    }

    public long computeBatteryUptime(long curTime, int which) {
        return (Long) invoke(0L, "computeBatteryUptime",
                new Class[] { long.class, int.class }, curTime, which);
    }

    public long getScreenOnTime(long batteryRealtime, int which) {
        return (Long) invoke(0L, "getScreenOnTime",
                new Class[] { long.class, int.class }, batteryRealtime, which);
    }

    public long getScreenBrightnessTime(int brightnessBin, long batteryRealtime, int which) {
        return (Long) invoke(0L, "getScreenBrightnessTime",
                new Class[] { int.class, long.class, int.class }, brightnessBin, batteryRealtime, which);
    }

    public long getPhoneSignalStrengthTime(int strengthBin, long batteryRealtime, int which) {
        return (Long) invoke(0L, "getPhoneSignalStrengthTime",
                new Class[] { int.class, long.class, int.class }, strengthBin, batteryRealtime, which);
    }

    public long getPhoneSignalScanningTime(long batteryRealtime, int which) {
        return (Long) invoke(0L, "getPhoneSignalScanningTime",
                new Class[] { long.class, int.class }, batteryRealtime, which);
    }

    public long getPhoneOnTime(long batteryRealtime, int which) {
        return (Long) invoke(0L, "getPhoneOnTime",
                new Class[] { long.class, int.class }, batteryRealtime, which);
    }

    public long getGlobalWifiRunningTime(long batteryRealtime, int which) {
        return (Long) invoke(0L, "getGlobalWifiRunningTime",
                new Class[] { long.class, int.class }, batteryRealtime, which);
    }

    public long getBluetoothOnTime(long batteryRealtime, int which) {
        return (Long) invoke(0L, "getBluetoothOnTime",
                new Class[] { long.class, int.class }, batteryRealtime, which);
    }

    public int getBluetoothPingCount() {
        return (Integer) invoke(0, "getBluetoothPingCount", new Class[] {});
    }

    public long getMobileTcpBytesReceived(int which) {
        return (Long) invoke(0L, "getMobileTcpBytesReceived", new Class[] { int.class }, which);
    }

    public long getMobileTcpBytesSent(int which) {
        return (Long) invoke(0L, "getMobileTcpBytesSent", new Class[] { int.class }, which);
    }

    public long getTotalTcpBytesReceived(int which) {
        return (Long) invoke(0L, "getTotalTcpBytesReceived", new Class[] { int.class }, which);
    }

    public long getTotalTcpBytesSent(int which) {
        return (Long) invoke(0L, "getTotalTcpBytesSent", new Class[] { int.class }, which);
    }

    /**
     * In microseconds.
     */
    public long getRadioDataUptime() {
        // SoftCals divides this by 1000 to get milliseconds, so 90,000,000 gives 90,000 ms, and it
        // falls back to a fixed mobile bit rate when the result is 0.
        return (Long) invoke(0L, "getRadioDataUptime", new Class[] {});
    }

    /**
     * Values are BatteryStatsImpl.Uid objects, for UidProxy; null when unavailable.
     */
    @SuppressWarnings("unchecked")
    public SparseArray<Object> getUidStats() {
        // The default is null rather than an empty array, so callers must check for null before
        // iterating.
        return (SparseArray<Object>) invoke(null, "getUidStats", new Class[] {});
    }

    /**
     * Calls the named BatteryStatsImpl method; gives defValue when there is no instance or the
     * call fails.
     */
    private static Object invoke(Object defValue, String methodName, Class<?>[] argClasses,
            Object... args) {
        Object result = defValue;
        if (batteryStatsImpl == null) {
            LogUtils.d(TAG, "batteryStatsImpl is null");
            return result;
        }
        try {
            // getMethod finds only public methods, matched by exact parameter types such as
            // long.class, and the lookup is repeated on every call instead of being cached.
            Method method = batteryStatsImplClass.getMethod(methodName, argClasses);
            // Primitive arguments arrive boxed through the varargs and are unboxed by
            // Method.invoke; a primitive return value comes back boxed, which is what the getters
            // cast.
            result = method.invoke(batteryStatsImpl, args);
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
