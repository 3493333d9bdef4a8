/*
 * Collects the class names of broadcast receivers registered for system events and queues changes
 * to an app's boot components. Names come from PackageManager queries over three tiers of actions,
 * and the query level sets how many tiers run. Reading the list first asks ValidTimeManager
 * whether a rebuild is due, with a 30000 ms span keyed by the tag. Enable or disable requests go
 * to a blocking task queue as AutoStartTask objects. Reading an app's state checks for a pending
 * task before the installed state.
 */
package com.nordaria.powermaster.mgr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.nordaria.lib.handler.BlockedTaskQueueHandler;
import com.nordaria.lib.handler.Task;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.CostTimeManager;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ValidTimeManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.PackageUtils;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.info.AutoStartTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AutoStartManager
{
    /**
     * Levels are cumulative: level N runs tiers one through N+1. With 4, 15 and 37 actions per
     * tier, FAST queries 4 actions, NORMAL 19 and SLOW all 56.
     */
    public static final int QUERY_BROADCAST_INTENT_FAST_LEVEL = 0;
    public static final int QUERY_BROADCAST_INTENT_NORMAL_LEVEL = 1;
    public static final int QUERY_BROADCAST_INTENT_SLOW_LEVEL = 2;

    private static final String TAG = "AutoStartManager";
    private static AutoStartManager _instance;
    private static final String[] INTENT_BROADCAST_ACTIONS_LEVEL_ONE = new String[] {
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON,
            Intent.ACTION_USER_PRESENT,
    };
    private static final String[] INTENT_BROADCAST_ACTIONS_LEVEL_TWO = new String[] {
            Intent.ACTION_PACKAGE_INSTALL, Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_RESTARTED,
            Intent.ACTION_PACKAGE_DATA_CLEARED, Intent.ACTION_BATTERY_CHANGED,
            Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY, Intent.ACTION_POWER_CONNECTED,
            Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_DEVICE_STORAGE_LOW,
            Intent.ACTION_DEVICE_STORAGE_OK, Intent.ACTION_MANAGE_PACKAGE_STORAGE,
    };
    private static final String[] INTENT_BROADCAST_ACTIONS_LEVEL_THREE = new String[] {
        Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_UID_REMOVED,
            Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE,
            Intent.ACTION_WALLPAPER_CHANGED, Intent.ACTION_CONFIGURATION_CHANGED,
            Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_SHUTDOWN,
            Intent.ACTION_UMS_CONNECTED, Intent.ACTION_UMS_DISCONNECTED,
            Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_CHECKING,
            Intent.ACTION_MEDIA_NOFS, Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_SHARED,
            Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_UNMOUNTABLE,
            Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_SCANNER_STARTED,
            Intent.ACTION_MEDIA_SCANNER_FINISHED, Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Intent.ACTION_MEDIA_BUTTON, Intent.ACTION_CAMERA_BUTTON, Intent.ACTION_GTALK_SERVICE_CONNECTED,
            Intent.ACTION_GTALK_SERVICE_DISCONNECTED, Intent.ACTION_INPUT_METHOD_CHANGED,
            Intent.ACTION_AIRPLANE_MODE_CHANGED, Intent.ACTION_PROVIDER_CHANGED,
            Intent.ACTION_HEADSET_PLUG, Intent.ACTION_NEW_OUTGOING_CALL,
            Intent.ACTION_REBOOT, Intent.ACTION_DOCK_EVENT,
    };
    /**
     * Holds the actions of all three tier arrays in one array. queryBroadcastReceivers reads only
     * the tier arrays.
     */
    private static final String[] INTENT_BROADCAST_ACTIONS = new String[] {
        Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT,
        Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED,
        Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_BOOT_COMPLETED,
        Intent.ACTION_PACKAGE_INSTALL, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED,
        Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_RESTARTED,
        Intent.ACTION_PACKAGE_DATA_CLEARED, Intent.ACTION_UID_REMOVED,
        Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE,
        Intent.ACTION_WALLPAPER_CHANGED, Intent.ACTION_CONFIGURATION_CHANGED,
        Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_BATTERY_CHANGED,
        Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY, Intent.ACTION_POWER_CONNECTED,
        Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_SHUTDOWN,
        Intent.ACTION_DEVICE_STORAGE_LOW, Intent.ACTION_DEVICE_STORAGE_OK,
        Intent.ACTION_MANAGE_PACKAGE_STORAGE, Intent.ACTION_UMS_CONNECTED, Intent.ACTION_UMS_DISCONNECTED,
        Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_CHECKING,
        Intent.ACTION_MEDIA_NOFS, Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_SHARED,
        Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_UNMOUNTABLE,
        Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_SCANNER_STARTED,
        Intent.ACTION_MEDIA_SCANNER_FINISHED, Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
        Intent.ACTION_MEDIA_BUTTON, Intent.ACTION_CAMERA_BUTTON, Intent.ACTION_GTALK_SERVICE_CONNECTED,
        Intent.ACTION_GTALK_SERVICE_DISCONNECTED, Intent.ACTION_INPUT_METHOD_CHANGED,
        Intent.ACTION_AIRPLANE_MODE_CHANGED, Intent.ACTION_PROVIDER_CHANGED,
        Intent.ACTION_HEADSET_PLUG, Intent.ACTION_NEW_OUTGOING_CALL,
        Intent.ACTION_REBOOT, Intent.ACTION_DOCK_EVENT,
    };

    /**
     * Receiver class names (ActivityInfo.name), rebuilt in place by queryBroadcastReceivers.
     * Duplicates are removed only within one tier, so a receiver registered for actions in two
     * tiers is listed twice.
     */
    private List<String> mAutoStartReceivers;

    private Map<String, ResolveInfo> mResolveInfoMap = new ConcurrentHashMap<String, ResolveInfo>();
    /**
     * NORMAL runs tiers one and two, 19 actions in all.
     */
    private int mQueryLevel = QUERY_BROADCAST_INTENT_NORMAL_LEVEL;
    private PackageManager mPkgManager;
    private BlockedTaskQueueHandler<Task> mBlockedTaskAgent;

    /**
     * The package manager and the list are set up before loadBroadcastReceivers, because the query
     * reads the one and fills the other. A null package manager makes every tier query come back
     * empty.
     */
    private AutoStartManager()
    {
        mAutoStartReceivers = new ArrayList<String>();
        mPkgManager = XjjApp.self().getPackageManager();
        mBlockedTaskAgent = new BlockedTaskQueueHandler<Task>();
        loadBroadcastReceivers();
    }

    public static synchronized AutoStartManager get()
    {
        if (_instance == null)
        {
            _instance = new AutoStartManager();
        }
        return _instance;
    }

    public void loadBroadcastReceivers()
    {
        // The receiver queries run only when this check returns false, so calls inside the span
        // reuse the list already built.
        boolean isValid = ValidTimeManager.get().isCurrentTimeValidOrSet(TAG, 30000L);
        if (!isValid)
        {
            queryBroadcastReceivers(mQueryLevel);
        }
    }

    /**
     * Returns the live list, not a copy. A caller sees later rebuilds, and its own changes alter
     * the stored list until the next rebuild.
     */
    public List<String> getReceivers()
    {
        loadBroadcastReceivers();
        return mAutoStartReceivers;
    }

    public boolean containReceiver(String name)
    {
        loadBroadcastReceivers();
        // Matches the exact fully qualified class name, after a possible refresh.
        return mAutoStartReceivers != null ? mAutoStartReceivers.contains(name) : false;
    }

    public void removeReceiver(String name)
    {
        if (mAutoStartReceivers != null)
        {
            // A receiver of actions in two tiers is listed twice; every entry goes.
            mAutoStartReceivers.removeAll(Collections.singleton(name));
        }
    }

    public void addReceiver(String name)
    {
        // Keeps the list free of a second copy of a name added by hand. A later rebuild replaces
        // manual additions and removals.
        if (mAutoStartReceivers != null && !mAutoStartReceivers.contains(name))
        {
            mAutoStartReceivers.add(name);
        }
    }

    /**
     * Clears the list and then appends tier by tier. For example, level 1 appends the tier-one
     * results and then the tier-two results. A level below 0 leaves the list empty.
     */
    private void queryBroadcastReceivers(int level)
    {
        // This point and the one at the end mark the whole rebuild for CostTimeManager timing.
        CostTimeManager.get().setInitPointTime(TAG);
        if (mAutoStartReceivers == null)
        {
            mAutoStartReceivers = new ArrayList<String>();
        }
        else
        {
            mAutoStartReceivers.clear();
        }
        if (level >= QUERY_BROADCAST_INTENT_FAST_LEVEL)
        {
            List<String> fastReceivers = queryReceiversByActions(INTENT_BROADCAST_ACTIONS_LEVEL_ONE);
            if (fastReceivers != null)
            {
                mAutoStartReceivers.addAll(fastReceivers);
            }
        }
        if (level >= QUERY_BROADCAST_INTENT_NORMAL_LEVEL)
        {
            List<String> normalReceivers = queryReceiversByActions(INTENT_BROADCAST_ACTIONS_LEVEL_TWO);
            if (normalReceivers != null)
            {
                mAutoStartReceivers.addAll(normalReceivers);
            }
        }
        if (level >= QUERY_BROADCAST_INTENT_SLOW_LEVEL)
        {
            List<String> slowReceivers = queryReceiversByActions(INTENT_BROADCAST_ACTIONS_LEVEL_THREE);
            if (slowReceivers != null)
            {
                mAutoStartReceivers.addAll(slowReceivers);
            }
        }
        CostTimeManager.get().setNextPointTime(TAG);
    }

    /**
     * Resolves each action with one reused Intent, changing only its action each step. It collects
     * unique receiver names in first-seen order and always returns a list, empty when no package
     * manager is set.
     */
    private List<String> queryReceiversByActions(String[] actions)
    {
        CostTimeManager.get().setNextPointTime(TAG, "queryReceiversByActions<");
        Intent intent = new Intent();
        List<String> receivers = new ArrayList<String>();
        if (mPkgManager != null)
        {
            for (int i = 0; i < actions.length; ++i)
            {
                CostTimeManager.get().setNextPointTime(TAG, "queryReceiversByActions step<");
                intent.setAction(actions[i]);
                // Results are requested with GET_SIGNATURES, but only activityInfo.name is read
                // from each entry.
                List<ResolveInfo> resolveInfos = mPkgManager.queryBroadcastReceivers(intent,
                        PackageManager.GET_SIGNATURES);
                if (resolveInfos != null)
                {
                    for (ResolveInfo resolveInfo : resolveInfos)
                    {
                        // Entries without a component name are skipped, so the list never holds
                        // null or empty names.
                        if (resolveInfo == null || resolveInfo.activityInfo == null
                                || TextUtils.isEmpty(resolveInfo.activityInfo.name))
                        {
                            continue;
                        }
                        // List.contains is a linear scan, so this dedupe costs time proportional
                        // to the names gathered so far.
                        if (!receivers.contains(resolveInfo.activityInfo.name))
                        {
                            receivers.add(resolveInfo.activityInfo.name);
                            LogUtils.d(TAG, "queryBroadcastResolveInfos: add "
                                    + resolveInfo.activityInfo.name);
                        }
                        else
                        {
                            LogUtils.d(TAG, "queryBroadcastResolveInfos: exist "
                                    + resolveInfo.activityInfo.name);
                        }
                    }
                }
                CostTimeManager.get().setNextPointTime(TAG, "queryReceiversByActions step>");
            }
        }
        CostTimeManager.get().setNextPointTime(TAG, "queryReceiversByActions>");
        return receivers;
    }

    public void setBootComponentsAbility(String pkgName, boolean enable)
    {
        // The lookup result goes straight into the task, including a null for a package
        // LocalApkManager does not know.
        setBootComponentsAbility(LocalApkManager.get().getLocalApkInfo(pkgName), enable);
    }

    /**
     * Only queues the change and returns before it is applied. The queue is recreated here if it
     * is missing.
     */
    public void setBootComponentsAbility(LocalApkInfo apkInfo, boolean enable)
    {
        if (mBlockedTaskAgent == null)
        {
            mBlockedTaskAgent = new BlockedTaskQueueHandler<Task>();
        }
        mBlockedTaskAgent.addTask(new AutoStartTask(apkInfo, enable));
    }

    public boolean getBootComponentsAbility(LocalApkInfo localApkInfo)
    {
        boolean isEnableAutoStart = false;
        // A null info or an empty package name gives false without touching the queue.
        if (localApkInfo != null && !TextUtils.isEmpty(localApkInfo.getPackageName()))
        {
            isEnableAutoStart = getBootComponentsAbility(localApkInfo.getPackageName());
        }
        return isEnableAutoStart;
    }

    /**
     * An empty name gives false. Otherwise the answer comes from a pending task found by
     * AutoStartTask.buildUniqueKey, or from PackageUtils when no such task is found.
     */
    public boolean getBootComponentsAbility(String pkgName)
    {
        boolean isEnableAutoStart = false;
        if (!TextUtils.isEmpty(pkgName))
        {
            // a pending task's setting takes precedence over the installed state
            AutoStartTask task = null;
            if (mBlockedTaskAgent != null)
            {
                task = (AutoStartTask) mBlockedTaskAgent.getActiveTask(AutoStartTask.buildUniqueKey(pkgName));
            }
            if (task != null)
            {
                // Example: right after setBootComponentsAbility(pkg, false), this returns false
                // while getActiveTask still returns that task, even if the app is installed as
                // auto-start.
                isEnableAutoStart = task.getEnable();
            }
            else
            {
                isEnableAutoStart = PackageUtils.isAutoStartApp(XjjApp.self(), pkgName);
            }
        }
        return isEnableAutoStart;
    }

}
