/*
 * Caches user and group ids of Android system components, read from static fields of
 * android.os.Process. init loads that class through the context's class loader and immediately
 * fills the static id fields. The instance getters only return those cached values, so every
 * getter yields 0 until init has run, and also for any field init could not read. Bluetooth uses a
 * group-id field before Android 4.2 and a user-id field from then on, both stored in the same
 * slot.
 */
package com.nordaria.powermaster.battery.proxy;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.nordaria.lib.utils.ReflectUtils;

/**
 * android.os.Process反射工具类
 */
public class ProcessProxy {
    private static final String TAG = "ProcessProxy";

    private static ProcessProxy _instance = null;

    public static synchronized ProcessProxy get() {
        if (_instance == null) {
            _instance = new ProcessProxy();
        }
        return _instance;
    }

    /**
     * Shared by the static readers below; it is null before init or after a failed load, which
     * makes each reader return 0.
     */
    private static Class<?> processClass = null;

    // 初始化，加载Process的class并读取各UID
    public void init(Context context) {
        // The context is used without a null check, so callers must pass a non-null one.
        ClassLoader classLoader = context.getClassLoader();
        try {
            processClass = classLoader.loadClass("android.os.Process");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "processClass reflect error ClassNotFoundException : "
                    + e.toString());
        } catch (SecurityException e) {
            Log.e(TAG, "processClass reflect error SecurityException : "
                    + e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(TAG,
                    "processClass reflect error IllegalArgumentException : "
                            + e.toString());
        }
        // These reads run even after a failed load; each reader then returns 0 because
        // processClass is null.
        WIFI_UID = getWifiUid();
        PHONE_UID = getPhoneUid();
        SYSTEM_UID = getSystemUid();
        SHELL_UID = getShellUid();
        LOG_UID = getLogUid();
        MEDIA_UID = getMediaUid();
        DRM_UID = getDrmUid();
        VPN_UID = getVpnUid();
        NFC_UID = getNfcUid();
        // JELLY_BEAN_MR1 is API 17; below it the value comes from BLUETOOTH_GID, from it on from
        // BLUETOOTH_UID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            BLUETOOTH_GUID = getBlueToothGid();
        } else {
            BLUETOOTH_GUID = getBlueToothUid();
        }
    }

    private static int WIFI_UID = 0;

    /**
     * null is passed as the receiver because these are static fields of Process; the returned
     * object is cast to int.
     */
    private static int getWifiUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "WIFI_UID");
    }

    public int get_WIFI_UID() {
        return WIFI_UID;
    }

    private static int PHONE_UID = 0;

    private static int getPhoneUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "PHONE_UID");
    }

    public int get_PHONE_UID() {
        return PHONE_UID;
    }

    private static int SYSTEM_UID = 0;

    private static int getSystemUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "SYSTEM_UID");
    }

    public int get_SYSTEM_UID() {
        return SYSTEM_UID;
    }

    private static int SHELL_UID = 0;

    private static int getShellUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "SHELL_UID");
    }

    public int get_SHELL_UID() {
        return SHELL_UID;
    }

    private static int LOG_UID = 0;

    private static int getLogUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "LOG_UID");
    }

    public int get_LOG_UID() {
        return LOG_UID;
    }

    private static int MEDIA_UID = 0;

    // 不做反射，固定返回0
    private static int getMediaUid() {
        return 0;
    }

    public int get_MEDIA_UID() {
        return MEDIA_UID;
    }

    private static int DRM_UID = 0;

    // 不做反射，固定返回0
    private static int getDrmUid() {
        return 0;
    }

    public int get_DRM_UID() {
        return DRM_UID;
    }

    private static int VPN_UID = 0;

    // 不做反射，固定返回0
    private static int getVpnUid() {
        return 0;
    }

    public int get_VPN_UID() {
        return VPN_UID;
    }

    private static int NFC_UID = 0;

    private static int getNfcUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "NFC_UID");
    }

    public int get_NFC_UID() {
        return NFC_UID;
    }

    /**
     * Holds either a group id or a user id, depending on the SDK branch taken in init.
     */
    private static int BLUETOOTH_GUID = 0;

    private static int getBlueToothGid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "BLUETOOTH_GID");
    }

    private static int getBlueToothUid() {
        return (processClass == null) ? 0 : (int) ReflectUtils
                .reflectFieldValue(processClass, null, "BLUETOOTH_UID");
    }

    public int get_BLUE_TOOTH_GUID() {
        return BLUETOOTH_GUID;
    }
}
