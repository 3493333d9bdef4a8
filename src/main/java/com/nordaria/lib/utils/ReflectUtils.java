package com.nordaria.lib.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * 返回函数反射句柄
     *
     * @param className  载体对象名
     * @param methodName 方法名
     * @param argClasses 参数对象
     * @return
     */
    public static Method reflectMethodEntry(String className, String methodName, Class<?>... argClasses) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException:className:" + className + " methodName:" + methodName, e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + className + " methodName:" + methodName, e);
        }

        return reflectMethodEntry(clazz, methodName, argClasses);
    }

    /**
     * 返回函数反射句柄
     *
     * @param classObj   载体对象
     * @param methodName 方法名
     * @param argClasses 参数对象
     * @return
     */
    public static Method reflectMethodEntry(Class<?> classObj, String methodName, Class<?>... argClasses) {
        if (classObj == null) {
            return null;
        }
        Method m = null;
        try {
            m = classObj.getDeclaredMethod(methodName, argClasses);
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException:className:" + classObj.getName() + " methodName:" + methodName, e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + classObj.getName() + " methodName:" + methodName, e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException : className:" + classObj.getName() + " methodName:" + methodName, e);
        }

        return m;
    }

    /**
     * 调用反射方法
     *
     * @param obj      默认对象
     * @param method   方法
     * @param argObjes 传入参数列表
     * @return
     */
    public static Object reflectMethodInvoke(Object obj, Method method, Object... argObjes) {
        if (method == null) {
            return null;
        }

        Object result = null;
        try {
            result = method.invoke(obj, argObjes);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException:className:" + (obj != null ? obj.getClass().getName() : "class Obj is null") + " methodName:" + method.getName(), e);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException:className:" + (obj != null ? obj.getClass().getName() : "class Obj is null") + " methodName:" + method.getName(), e);
        }

        return result;
    }

    /**
     * 获取反射字段值
     *
     * @param className
     * @param obj
     * @param fieName
     * @return
     */
    public static Object reflectFieldValue(String className, Object obj, String fieName) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException:className:" + className + " fieldName:" + fieName, e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + className + " fieldName:" + fieName, e);
        }

        return reflectFieldValue(clazz, obj, fieName);
    }

    /**
     * 获取反射字段值
     *
     * @param classObj 字段所在类
     * @param obj      初始对象
     * @param fieName  参数名
     * @return
     */
    public static Object reflectFieldValue(Class<?> classObj, Object obj, String fieName) {
        if (classObj == null) {
            return null;
        }
        Field filed = null;
        try {
            filed = classObj.getDeclaredField(fieName);
            filed.setAccessible(true);
            return filed.get(obj);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "NoSuchFieldException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        }

        return null;
    }

    /**
     * 获取父类反射值
     *
     * @param classObj
     * @param obj
     * @param fieName
     * @return
     */
    public static Object reflectSuperFieldValue(Class<?> classObj, Object obj, String fieName) {
        if (classObj == null) {
            return null;
        }
        Field filed = null;
        try {
            filed = classObj.getSuperclass().getDeclaredField(fieName);
            filed.setAccessible(true);
            return filed.get(obj);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "NoSuchFieldException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException:className:" + classObj.getName() + " fieldName:" + fieName, e);
        }

        return null;
    }
}
