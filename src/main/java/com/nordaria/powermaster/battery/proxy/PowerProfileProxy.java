/*
 * Creates a platform PowerProfile by reflection and reads its average-power figures for the
 * battery calculations. init loads the class, builds an instance from the Context and replaces
 * each static key name with the platform's constant when one exists. Callers fetch a key through
 * its getter and pass it to getAveragePower. That method, like getNumSpeedSteps, goes through
 * invoke and yields 0 when the profile could not be created or the method is missing. SoftCals,
 * for example, divides the wifi.active figure by 3600 to get a per-second cost.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * com.android.internal.os.PowerProfile反射工具类
 */
public class PowerProfileProxy {

    private static final String TAG = "PowerProfileProxy";
    private static PowerProfileProxy _instance = null;
    private static Class<?> powerProfileClass = null;
    private static Object powerProfile = null;

    public static synchronized PowerProfileProxy get() {
        if (_instance == null) {
            _instance = new PowerProfileProxy();
        }
        return _instance;
    }

    /**
     * Read as an instance field by HardCals.
     */
    public String POWER_BLUETOOTH_AT_CMD = "bluetooth.at";

    //初始化，加载PowerProfile的class、创建实例并读取各功耗项的名称
    public void init(Context context) {
        if (context == null) {
            return;
        }
        ClassLoader classLoader = context.getClassLoader();
        try {
            powerProfileClass = classLoader
                    .loadClass("com.android.internal.os.PowerProfile");
            // PowerProfile takes a Context in its constructor. If construction throws,
            // powerProfile keeps its previous value, which is null on the first init, and every
            // figure then reads 0.
            powerProfile = powerProfileClass.getConstructor(Context.class)
                    .newInstance(context);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException : " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException : " + e.toString());
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException : " + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : " + e.toString());
        } catch (InstantiationException e) {
            LogUtils.e(TAG, "InstantiationException : " + e.toString());
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException : " + e.toString());
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException : " + e.toString());
        }
        // The key names are read once here; a missing constant keeps the literal, except
        // bluetooth.on, which stays null so that Bluetooth is skipped.
        POWER_CPU_ACTIVE = getKey("POWER_CPU_ACTIVE", POWER_CPU_ACTIVE);
        POWER_CPU_AWAKE = getKey("POWER_CPU_AWAKE", POWER_CPU_AWAKE);
        POWER_CPU_IDLE = getKey("POWER_CPU_IDLE", POWER_CPU_IDLE);
        POWER_WIFI_ON = getKey("POWER_WIFI_ON", POWER_WIFI_ON);
        POWER_WIFI_ACTIVE = getKey("POWER_WIFI_ACTIVE", POWER_WIFI_ACTIVE);
        POWER_SCREEN_ON = getKey("POWER_SCREEN_ON", POWER_SCREEN_ON);
        POWER_SCREEN_FULL = getKey("POWER_SCREEN_FULL", POWER_SCREEN_FULL);
        POWER_RADIO_ON = getKey("POWER_RADIO_ON", POWER_RADIO_ON);
        POWER_RADIO_SCANNING = getKey("POWER_RADIO_SCANNING", POWER_RADIO_SCANNING);
        POWER_RADIO_ACTIVE = getKey("POWER_RADIO_ACTIVE", POWER_RADIO_ACTIVE);
        POWER_GPS_ON = getKey("POWER_GPS_ON", POWER_GPS_ON);
        POWER_BLUETOOTH_ON = getKey("POWER_BLUETOOTH_ON", null);
        POWER_BLUETOOTH_AT_CMD = getKey("POWER_BLUETOOTH_AT_CMD", POWER_BLUETOOTH_AT_CMD);
    }

    /**
     * The key constants are static, so no PowerProfile instance is needed, and getKey still runs
     * when the constructor failed.
     */
    private static String getKey(String name, String defValue) {
        Object value = ReflectUtils.reflectFieldValue(powerProfileClass, null, name);
        return value == null ? defValue : (String) value;
    }

    private static String POWER_CPU_ACTIVE = "cpu.active";

    public String get_POWER_CPU_ACTIVE() {
        return POWER_CPU_ACTIVE;
    }

    private static String POWER_CPU_AWAKE = "cpu.awake";

    public String get_POWER_CPU_AWAKE() {
        return POWER_CPU_AWAKE;
    }

    private static String POWER_CPU_IDLE = "cpu.idle";

    public String get_POWER_CPU_IDLE() {
        return POWER_CPU_IDLE;
    }

    private static String POWER_WIFI_ON = "wifi.on";

    public String get_POWER_WIFI_ON() {
        return POWER_WIFI_ON;
    }

    private static String POWER_WIFI_ACTIVE = "wifi.active";

    public String get_POWER_WIFI_ACTIVE() {
        return POWER_WIFI_ACTIVE;
    }

    private static String POWER_SCREEN_ON = "screen.on";

    public String get_POWER_SCREEN_ON() {
        return POWER_SCREEN_ON;
    }

    private static String POWER_SCREEN_FULL = "screen.full";

    public String get_POWER_SCREEN_FULL() {
        return POWER_SCREEN_FULL;
    }

    private static String POWER_RADIO_ON = "radio.on";

    public String get_POWER_RADIO_ON() {
        return POWER_RADIO_ON;
    }

    private static String POWER_RADIO_SCANNING = "radio.scanning";

    public String get_POWER_RADIO_SCANNING() {
        return POWER_RADIO_SCANNING;
    }

    private static String POWER_RADIO_ACTIVE = "radio.active";

    public String get_POWER_RADIO_ACTIVE() {
        return POWER_RADIO_ACTIVE;
    }

    private static String POWER_GPS_ON = "gps.on";

    public String get_POWER_GPS_ON() {
        return POWER_GPS_ON;
    }

    /**
     * Unlike the other keys it has no literal fallback, so it is non-null only after init finds
     * the constant.
     */
    private static String POWER_BLUETOOTH_ON = null;

    /**
     * Null when the platform's PowerProfile has no bluetooth.on key.
     */
    public String getPOWER_BLUETOOTH_ON() {
        return POWER_BLUETOOTH_ON;
    }

    /*
     * getNumSpeedSteps 反射调用
     */
    public int getNumSpeedSteps() {
        // The default 0 is an Integer so that the cast succeeds on failure; a caller counting from
        // 0 up to this number then does nothing.
        return (Integer) invoke(0, "getNumSpeedSteps", new Class[] {});
    }

    /**
     * CPU active power at the given speed step.
     */
    public double getAveragePower(int step) {
        // This overload is picked when an int is passed: getAveragePower(2) asks for cpu.active at
        // level 2, while a String argument goes to the one-argument form.
        return getAveragePower(POWER_CPU_ACTIVE, step);
    }

    /*
     * getAveragePower 反射调用
     */
    public double getAveragePower(String type) {
        // 0d keeps the default a boxed Double so the cast holds. SensorStatsCore multiplies the
        // GPS figure by sensor time, so a failed lookup zeroes the GPS power.
        return (Double) invoke(0d, "getAveragePower", new Class[] { String.class }, type);
    }

    /*
     * getAveragePower(type, level) 反射调用
     */
    public double getAveragePower(String type, int level) {
        // This needs a platform method with a (String, int) signature; without it
        // NoSuchMethodException is logged and 0 is returned.
        return (Double) invoke(0d, "getAveragePower", new Class[] { String.class, int.class },
                type, level);
    }

    /**
     * Calls the named PowerProfile method; gives defValue when the profile was not created or
     * the call fails.
     */
    private static Object invoke(Object defValue, String methodName, Class<?>[] argClasses,
            Object... args) {
        Object result = defValue;
        if (powerProfile == null) {
            LogUtils.d(TAG, "powerProfile is null");
            return result;
        }
        try {
            // getMethod matches exact parameter types, so String.class and int.class must mirror
            // the platform signature; the lookup is repeated on each call.
            Method method = powerProfileClass.getMethod(methodName, argClasses);
            result = method.invoke(powerProfile, args);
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
