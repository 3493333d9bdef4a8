/*
 * Helpers for installed apps: reading icons, uninstalling either silently through a root shell
 * command or through the system uninstall prompt, and listing apps granted a given permission.
 * They also decide whether an app starts itself through its broadcast receivers. That check
 * combines PackageManager component states with receivers recorded by AutoStartManager, and looks
 * apps up through LocalApkManager when given only a package name.
 */
package com.nordaria.lib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.powermaster.mgr.AutoStartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装卸载以及应用信息工具类
 */
public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * Returns null when context is null, the name is empty, or PackageManager has no such package;
     * that exception is printed, not rethrown.
     */
    public static Drawable getApplicationIcon(Context context, String pkgName) {
        Drawable icon = null;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    icon = pm.getApplicationIcon(pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return icon;
    }

    /**
     * 静默卸载App
     *
     * @param pkgName 包名
     * @return
     */
    public static boolean uninstallAppBySilent(String pkgName) {
        // Runs "pm uninstall <pkgName>" as a root command through ShellManager, with the name
        // appended unchanged, and returns whatever syncRootCmd reports.
        return ShellManager.get().syncRootCmd("pm uninstall " + pkgName);
    }

    /**
     * 提示卸载App
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean uninstallAppByNotice(Context context, String pkgName) {
        boolean isSuccess = false;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            Uri uri = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                // True only means the uninstall prompt was launched, not that the user went ahead
                // with it.
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * 更改App权限
     *
     * @param pkgName
     * @param permission
     */
    public static void changeAppPermission(String pkgName, boolean permission) {

    }

    /**
     * 根据权限获取应用信息
     *
     * @param context
     * @param permission 应用权限
     * @return
     */
    public static List<ApplicationInfo> getAppInfosByPermission(Context context, String permission) {
        // Null when context is null, permission is empty or there is no PackageManager; otherwise
        // a list that may be empty.
        List<ApplicationInfo> appInfos = null;

        if (context != null && !TextUtils.isEmpty(permission)) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                appInfos = new ArrayList<ApplicationInfo>();
                // GET_UNINSTALLED_PACKAGES also returns apps removed with their data kept, so
                // those are checked as well.
                List<ApplicationInfo> allAppInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                for (ApplicationInfo applicationInfo : allAppInfos) {
                    int hasPermission = pm.checkPermission(permission, applicationInfo.packageName);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        appInfos.add(applicationInfo);
                    }
                }
            }
        }

        return appInfos;
    }

    /**
     * 判断应用是否是自启动应用
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isAutoStartApp(Context context, String pkgName) {
        // An unknown package yields a null LocalApkInfo, which the overload below turns into
        // false.
        LocalApkInfo apkInfo = LocalApkManager.get().getLocalApkInfo(pkgName);
        return isAutoStartApp(context, apkInfo);
    }

    /**
     * 判断应用是否是自启动应用
     *
     * @param context
     * @param apkInfo
     * @return
     */
    public static boolean isAutoStartApp(Context context, LocalApkInfo apkInfo) {
        // False unless there is a context and the app declares at least one receiver.
        if (context != null && apkInfo != null && apkInfo.getReceivers() != null && apkInfo.getReceivers().length > 0) {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                LogUtils.d(TAG, "pm == null:" + apkInfo.getName());
                return false;
            }
            ComponentName compName;
            int enabledState;
            for (ActivityInfo receiver : apkInfo.getReceivers()) {
                if (receiver != null && !TextUtils.isEmpty(receiver.name)) {
                    compName = new ComponentName(apkInfo.getPackageName(), receiver.name);
                    try {
                        // Receivers are checked in order, and the first that qualifies returns
                        // true. An explicitly enabled component qualifies at once. One left in the
                        // default state qualifies only if AutoStartManager has recorded its class
                        // name. A disabled one moves on to the next receiver.
                        enabledState = pm.getComponentEnabledSetting(compName);
                        if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            return true;
                        }
                    } catch (Exception e) {
                        // A failing state lookup ends the whole scan with false, even if a later
                        // receiver would qualify.
                        return false;
                    }
                    // 默认状态下，依据自启动管理中记录的receiver判断
                    if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                            && AutoStartManager.get().containReceiver(receiver.name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
