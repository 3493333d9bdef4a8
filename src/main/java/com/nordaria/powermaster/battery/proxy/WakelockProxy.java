/*
 * Reads wake times from a wakelock type inside the platform's internal battery statistics through
 * reflection, with no compile-time access to that class. The singleton's init must run first with
 * a non-null context, because it loads the class into a static field that the static getWakeTime
 * reads. Until then, every getWakeTime call returns the default. Failures in either step are
 * logged and swallowed rather than thrown.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;

import com.nordaria.lib.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WakelockProxy {
    private static final String TAG = "WakelockProxy";
    
    /**
     * Lazily created by get, which is synchronized so that concurrent first calls share one
     * instance.
     */
    private static WakelockProxy _instance;
    
    /**
     * Stays null if init is never called, gets a null context, or the load fails.
     */
    private static Class<?> wakelockClass = null;
    
    public synchronized static WakelockProxy get(){
        if (_instance == null) {
            _instance = new WakelockProxy();
        }
        return _instance;
    }
    
    public void init(Context context){
        if (context != null) {
            ClassLoader cl = context.getClassLoader();
            try {
                wakelockClass = cl.loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Wakelock");
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "ClassNotFoundException: " + e.toString());
            } catch (SecurityException e) {
                LogUtils.e(TAG, "SecurityException: " + e.toString());
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "IllegalArgumentException: " + e.toString());
            }
        }
    }
    
    /**
     * object should be an instance of the loaded class; the method is looked up again on every
     * call.
     */
    public static Object getWakeTime(Object object, int type){
        // A boxed Long 0 is returned when the class is missing, type is -1, or reflection fails;
        // otherwise the invoked method's boxed result is returned.
        Object value = 0l;
        if (wakelockClass != null && type != -1) {
            try {
                Method getWakeTimeMethod = wakelockClass.getMethod("getWakeTime", Integer.TYPE);
                value =  getWakeTimeMethod.invoke(object, type);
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
        }else{
            LogUtils.d("wakelockClass:" + (wakelockClass == null ? "is null" : "not null") +  " type:" + type);
        }
        return value;
    }
}
