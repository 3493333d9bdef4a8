/*
 * Static helpers that query the Android framework about processes, packages, the foreground app,
 * the launcher and the system locale, and that open an app's settings screen. The methods do not
 * depend on each other's state. Most return false or null when the context is null or the package
 * name is empty. Package lookup failures are caught and logged rather than thrown.
 * getFrontAppPkgName picks between a task-based and a process-based lookup by API level.
 */
package com.nordaria.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nordaria.powermaster.battery.proxy.ProcessProxy;

import java.util.List;
import java.util.Locale;

public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    /**
     * Fixed UIDs counted as system alongside root and the UIDs that ProcessProxy reports.
     */
    private static final int ROOT_UID = 0;
    private static final int MEDIA_UID = 1013;
    private static final int DRM_UID = 1019;
    private static final int VPN_UID = 1016;

    public static enum LocalLanguage {
        ENG,
        CN,
        TW
    }

    /**
     * True when uid matches root, any of the five UIDs fetched from ProcessProxy on each call, or
     * one of the three fixed constants.
     */
    public static boolean isSystemProcess(int uid) {
        return uid == ROOT_UID
                || uid == ProcessProxy.get().get_SYSTEM_UID()
                || uid == ProcessProxy.get().get_PHONE_UID()
                || uid == ProcessProxy.get().get_SHELL_UID()
                || uid == ProcessProxy.get().get_LOG_UID()
                || uid == ProcessProxy.get().get_NFC_UID()
                || uid == MEDIA_UID
                || uid == DRM_UID
                || uid == VPN_UID;
    }

    public static boolean isSystemApp(int flag) {
        // flag is an ApplicationInfo.flags value; only the FLAG_SYSTEM bit is tested, so other set
        // bits do not matter.
        return (flag & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    public static boolean isCurrentApp(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        return pkgName.equals(context.getPackageName());
    }

    public static boolean isFrontApp(Context context, String pkgName) {
        boolean isFront = false;

        if (context == null || TextUtils.isEmpty(pkgName)) {
            return isFront;
        }

        ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Only the top task is requested; when there is none, or its top activity is null, the
        // result stays false.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0 && tasks.get(0) != null) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null) {
                if (pkgName.equals(topActivity.getPackageName())) {
                    isFront = true;
                } else {
                    isFront = false;
                }
            }
        }

        return isFront;
    }

    public static String getFrontAppPkgName(Context context) {
        // Below Lollipop the running-task list is used; from Lollipop onward the process
        // importance scan is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return getFrontAppPkgName_API_20(context);
        } else {
            return getFrontAppPkgName_API_1(context);
        }
    }

    private static String getFrontAppPkgName_API_20(Context context) {
        String pkgName = null;

        if (context != null) {
            ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0 && tasks.get(0) != null) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity != null) {
                    pkgName = topActivity.getPackageName();
                }
            }
        }
        return pkgName;
    }

    /**
     * Scans every running process and, with no break, keeps the last one whose importance is
     * foreground, so several foreground processes yield the one listed last. It returns the
     * process name, which equals the package name only for an app's default process, or null when
     * none is foreground.
     */
    private static String getFrontAppPkgName_API_1(Context context) {
        String pkgName = null;

        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            if (procList != null) {
                // importance 100 is IMPORTANCE_FOREGROUND
                for (ActivityManager.RunningAppProcessInfo proc : procList) {
                    if (proc != null && !TextUtils.isEmpty(proc.processName) && proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        pkgName = proc.processName;
                    }
                }
            }
        }

        return pkgName;
    }

    public static boolean openAppSettings(Context context, String pkgName) {
        boolean succ = false;

        if (context != null && !TextUtils.isEmpty(pkgName)) {
            Intent intent = new Intent();
            // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
            // the framework throws.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // Gingerbread and later open the public app-details action with a package: URI.
                // Older releases launch the Settings InstalledAppDetails activity directly,
                // passing the package under an extra key that differs on Froyo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", pkgName, null));
                    context.startActivity(intent);
                } else {
                    final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO
                            ? "pkg" : "com.android.settings.ApplicationPkgName");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    intent.putExtra(appPkgName, pkgName);
                    context.startActivity(intent);
                }
                // Set once startActivity returns; only ActivityNotFoundException is caught, so
                // other exceptions reach the caller.
                succ = true;
            } catch (ActivityNotFoundException anf) {
                anf.printStackTrace();
            }

        }

        return succ;
    }

    public static LocalLanguage getLocalLanguage() {
        LocalLanguage ret = LocalLanguage.ENG;

        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Examples: zh_CN gives CN, zh_TW or zh_HK gives TW, and en_US gives ENG. A locale with an
        // empty language or country also stays ENG, even plain zh.
        if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(country)) {
            if (lang.equalsIgnoreCase("zh")) {
                if (country.equalsIgnoreCase("CN")) {
                    ret = LocalLanguage.CN;
                } else {
                    ret = LocalLanguage.TW;
                }
            } else {
                ret = LocalLanguage.ENG;
            }
        }

        return ret;
    }

    public static void getBootCompleteApps() {
    }

    public static String getLauncherPackageName(Context context) {
        String pkgName = null;

        if (context != null) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // With no default home app, the platform can resolve to its own chooser activity in
            // the android package; that result is rejected, so null is returned.
            ResolveInfo resInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resInfo != null && resInfo.activityInfo != null) {
                if (!"android".equalsIgnoreCase(resInfo.activityInfo.packageName)) {
                    pkgName = resInfo.activityInfo.packageName;
                }
            }
        }

        return pkgName;
    }

    public static PermissionInfo[] getPermissionInfos(Context context, String pkgName) {
        PermissionInfo[] permissionArray = null;

        if (context != null && !TextUtils.isEmpty(pkgName)) {
            try {
                // GET_PERMISSIONS fills pkgInfo.permissions with the permissions the package
                // declares, not those it requests. The array is null when it declares none, and an
                // unknown package is caught and logged, also giving null.
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                permissionArray = pkgInfo.permissions;
            } catch (Exception e) {
                LogUtils.w(TAG, "get permission failed...", e);
            }
        }

        return permissionArray;
    }

    public static ActivityInfo[] getActivityInfos(Context context, String pkgName, int flag) {
        ActivityInfo[] activityInfos = null;

        if (context != null && !TextUtils.isEmpty(pkgName)) {
            try {
                // Returns pkgInfo.receivers, the package's broadcast receivers as ActivityInfo
                // entries, which the framework fills only when flag includes
                // PackageManager.GET_RECEIVERS; otherwise null.
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, flag);
                activityInfos = pkgInfo.receivers;
            } catch (Exception e) {
                LogUtils.w(TAG, "get permission failed...", e);
            }
        }

        return activityInfos;
    }
}
