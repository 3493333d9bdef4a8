/*
 * Finds and stops running user apps. getRunningAppInfos uses ActivityManager's process list up to
 * API 19 (KitKat) and otherwise parses "ps -x" output fetched through ShellManager. Both paths map
 * each process to a LocalApkInfo from LocalApkManager and wrap it in a RunningAppInfo with its
 * pid. They set the extras flag to true when WhiteListAppManager lists the package, and keep one
 * entry per package name in a map. isAppRunning searches that list, while forceStopApp issues root
 * am commands per package.
 */
package com.nordaria.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nordaria.lib.cmd.ps.ProcStat;
import com.nordaria.lib.cmd.ps.PsParser;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.mgr.WhiteListAppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程工具类
 */
public class ProcUtils {
    private static final String TAG = "ProcUtils";

    /**
     * 指定包名的应用是否在运行
     *
     * @param pkgName
     * @return
     */
    @Deprecated
    public static boolean isAppRunning(String pkgName) {
        // False for a null name, a null list, or when no entry's package name equals pkgName
        // exactly.
        boolean runApp = false;
        if (pkgName == null) {
            return runApp;
        }

        List<RunningAppInfo> runProcs = getRunningAppInfos();
        if (runProcs == null) {
            return runApp;
        }
        for (RunningAppInfo appProc : runProcs) {
            if (appProc != null && pkgName.equals(appProc.getPackageName())) {
                return true;
            }
        }

        return runApp;
    }

    /**
     * 杀死一个进程
     *
     * @param pid
     */
    @Deprecated
    public static void killProcess(int pid) {
        android.os.Process.killProcess(pid);
    }

    /**
     * 强制停止指定包名的应用
     *
     * @param pkgNames
     * @return
     */
    public static boolean forceStopApp(String[] pkgNames) {
        // The result is OR-ed over all names, so it is true when at least one command succeeded.
        // For {"a", "", "b"} with a failing and b succeeding it is true. Empty names are skipped,
        // and a null or empty array gives false.
        boolean result = false;
        if (pkgNames != null && pkgNames.length > 0) {
            for (String pkgName : pkgNames) {
                if (!TextUtils.isEmpty(pkgName)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//版本小于3.0
                        result |= ShellManager.get().syncRootCmd("am kill " + pkgName);
                    } else {//版本大于或等于3.0
                        result |= ShellManager.get().syncRootCmd("am force-stop " + pkgName);
                    }
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 获取运行的应用进程信息
     *
     * @return
     */
    public static List<RunningAppInfo> getRunningAppInfos() {
        // API 19 and below take the ActivityManager path; every later level takes the ps path.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
                getRunningAppInfosByApi(XjjApp.self()) :
                getRunningAppInfosByCmd();
    }

    /**
     * 调用ActivityManager接口获取运行的应用进程信息
     *
     * @param context
     * @return
     */
    private static List<RunningAppInfo> getRunningAppInfosByApi(Context context) {
        List<RunningAppInfo> allAppInfos = null;
        // Null for a null context or when getRunningAppProcesses returns null; otherwise a list,
        // possibly empty.
        if (context == null) {
            LogUtils.e(TAG, "context is null");
            return allAppInfos;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runProcs = activityManager.getRunningAppProcesses();
        List<String> pkgNames = WhiteListAppManager.get().getWhiteApps();

        // Keyed by package name, so a package seen in several processes keeps only the entry put
        // last, with that process's pid.
        Map<String, RunningAppInfo> appInfoMap = new ConcurrentHashMap<String, RunningAppInfo>();
        if (runProcs != null) {
            LocalApkInfo currApkInfo;
            RunningAppInfo currAppInfo;

            for (ActivityManager.RunningAppProcessInfo appProc : runProcs) {
                // Processes that AndroidUtils.isSystemProcess reports by uid are skipped. One
                // process can host several packages, and each one LocalApkManager knows gets its
                // own entry with that process's pid.
                if (appProc != null && !AndroidUtils.isSystemProcess(appProc.uid) && appProc.pkgList != null) {
                    for (String pkgName : appProc.pkgList) {
                        currApkInfo = LocalApkManager.get().getLocalApkInfo(pkgName);
                        if (currApkInfo != null) {
                            currAppInfo = new RunningAppInfo(appProc.pid, currApkInfo);
                            if (pkgNames != null && pkgNames.contains(currAppInfo.getPackageName())) { // 在白名单中
                                currAppInfo.setExtras(true);
                            } else {
                                currAppInfo.setExtras(false);
                            }
                            appInfoMap.put(currAppInfo.getPackageName(), currAppInfo);
                        }
                    }
                }
            }

            // The list order follows the map's iteration order, not the order of the processes.
            allAppInfos = new ArrayList<RunningAppInfo>();
            for (Iterator<Map.Entry<String, RunningAppInfo>> iter = appInfoMap.entrySet().iterator(); iter != null && iter.hasNext(); ) {
                Map.Entry<String, RunningAppInfo> entry = iter.next();
                if (entry != null) {
                    currAppInfo = entry.getValue();
                    allAppInfos.add(currAppInfo);
                }
            }
            appInfoMap.clear();
        }

        return allAppInfos;
    }

    /**
     * 执行ps命令获取运行的应用进程信息
     *
     * @return
     */
    private static List<RunningAppInfo> getRunningAppInfosByCmd() {
        LogUtils.d(TAG, "use ps -x cmd");
        String cmd = "ps -x";
        String cmdResult = ShellManager.get().getCmdResult(cmd);
        List<ProcStat> runProcs = PsParser.parse_cmd_ps_x(cmdResult);
        int zygotePid = -1;
        if (PsParser.psHelper != null) {
            // zygotePid stays -1 when PsParser.psHelper is null; isAppProc then rejects every
            // process and the result is an empty list.
            zygotePid = PsParser.psHelper.zygote_pid;
        }

        List<String> pkgNames = WhiteListAppManager.get().getWhiteApps();

        List<RunningAppInfo> allAppInfos = null;
        Map<String, RunningAppInfo> appInfoMap = new ConcurrentHashMap<String, RunningAppInfo>();
        // A null parse result returns null, not an empty list.
        if (runProcs == null) {
            LogUtils.d("runProcs is null");
            return allAppInfos;
        }

        LogUtils.d("runProcs size:" + runProcs.size());

        LocalApkInfo currApkInfo;
        RunningAppInfo currAppInfo;

        for (ProcStat appProc : runProcs) {
            if (appProc != null && isUserAppProc(appProc, zygotePid)) {
                // The ps process name is used as the package name for the LocalApkManager lookup;
                // processes with no matching LocalApkInfo are dropped.
                currApkInfo = LocalApkManager.get().getLocalApkInfo(appProc.name);
                if (currApkInfo != null) {
                    currAppInfo = new RunningAppInfo(appProc.pid, currApkInfo);
                    if (pkgNames != null && pkgNames.contains(currAppInfo.getPackageName())) { // 在白名单中
                        currAppInfo.setExtras(true);
                    } else {
                        currAppInfo.setExtras(false);
                    }
                    appInfoMap.put(currAppInfo.getPackageName(), currAppInfo);
                }
            }
        }

        allAppInfos = new ArrayList<RunningAppInfo>();
        for (Iterator<Map.Entry<String, RunningAppInfo>> iter = appInfoMap.entrySet().iterator(); iter != null && iter.hasNext(); ) {
            Map.Entry<String, RunningAppInfo> entry = iter.next();
            if (entry != null) {
                currAppInfo = entry.getValue();
                allAppInfos.add(currAppInfo);
            }
        }
        appInfoMap.clear();

        return allAppInfos;
    }

    /**
     * 判断进程是否属于应用进程
     *
     * @param appProc
     * @param zygotePid
     * @return
     */
    private static boolean isAppProc(ProcStat appProc, int zygotePid) {
        // A process counts as an app only when zygotePid is positive, zygote is its parent, and
        // its whole name starts with letters, a dot and letters. "com.android.phone" and
        // "com.x:remote" match, while "zygote" and "a1.b" do not.
        return appProc != null && !TextUtils.isEmpty(appProc.name)
                && zygotePid > 0 && appProc.ppid == zygotePid
                && appProc.name.matches("^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*");
    }

    /**
     * 判断是否是用户进程
     *
     * @param appProc
     * @param zygotePid
     * @return
     */
    private static boolean isUserAppProc(ProcStat appProc, int zygotePid) {
        // Keeps processes whose user starts with "u", as in "u0_a45", or equals "system" in any
        // case; "root" or "radio" are rejected.
        return isAppProc(appProc, zygotePid) && !TextUtils.isEmpty(appProc.user) &&
                (appProc.user.startsWith("u") || appProc.user.equalsIgnoreCase("system"));
    }
}
