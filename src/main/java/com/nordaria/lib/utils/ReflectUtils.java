/*
 * Wraps Java reflection so lookups and calls return null instead of throwing for the exceptions
 * they catch, logging each through LogUtils.e, which logs in every build. The String overloads
 * load the class with Class.forName and pass the result, possibly null, to the Class overloads,
 * which return null at once for a null class. Methods are found with reflectMethodEntry and run
 * with reflectMethodInvoke. Field reads make the field accessible before reading it from obj.
 */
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
        // An empty or null name gives null without logging. A failed load is logged and leaves
        // clazz null, so the delegate call also returns null.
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
            // getDeclaredMethod finds only methods declared on classObj itself, of any visibility,
            // not inherited ones. argClasses must match the parameter types exactly, and the
            // returned Method is not made accessible here.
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
     * @param argObjs 传入参数列表
     * @return
     */
    public static Object reflectMethodInvoke(Object obj, Method method, Object... argObjs) {
        if (method == null) {
            return null;
        }

        Object result = null;
        try {
            // Pass null as obj for a static method. Only the two exceptions below are caught:
            // arguments that do not fit the parameters make invoke throw IllegalArgumentException
            // to the caller, and a null obj for an instance method gives NullPointerException.
            result = method.invoke(obj, argObjs);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException:className:" + (obj != null ? obj.getClass().getName() : "class Obj is null") + " methodName:" + method.getName(), e);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "InvocationTargetException:className:" + (obj != null ? obj.getClass().getName() : "class Obj is null") + " methodName:" + method.getName(), e);
        }

        // Null stands for a caught failure, a void method or a method that returned null; the
        // cases are not told apart.
        return result;
    }

    /**
     * 获取反射字段值
     *
     * @param className
     * @param obj
     * @param fieldName
     * @return
     */
    public static Object reflectFieldValue(String className, Object obj, String fieldName) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "ClassNotFoundException:className:" + className + " fieldName:" + fieldName, e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + className + " fieldName:" + fieldName, e);
        }

        return reflectFieldValue(clazz, obj, fieldName);
    }

    /**
     * 获取反射字段值
     *
     * @param classObj 字段所在类
     * @param obj      初始对象
     * @param fieldName  参数名
     * @return
     */
    public static Object reflectFieldValue(Class<?> classObj, Object obj, String fieldName) {
        if (classObj == null) {
            return null;
        }
        Field field = null;
        try {
            field = classObj.getDeclaredField(fieldName);
            // setAccessible(true) lets private and protected fields be read; obj may be null only
            // for a static field.
            field.setAccessible(true);
            // A stored null and a caught failure both come back as null.
            return field.get(obj);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "NoSuchFieldException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        }

        return null;
    }

    /**
     * 获取父类反射值
     *
     * @param classObj
     * @param obj
     * @param fieldName
     * @return
     */
    public static Object reflectSuperFieldValue(Class<?> classObj, Object obj, String fieldName) {
        if (classObj == null) {
            return null;
        }
        Field field = null;
        try {
            // Looks exactly one level up, so a field declared in a grandparent ends in
            // NoSuchFieldException and null. Errors are logged with classObj's name, not the
            // superclass's.
            field = classObj.getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "NoSuchFieldException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException:className:" + classObj.getName() + " fieldName:" + fieldName, e);
        }

        return null;
    }
}
