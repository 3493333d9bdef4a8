/*
 * Enables or disables every named broadcast receiver of one installed package through root "pm"
 * shell commands, then records each change in AutoStartManager. The package info and the enable
 * flag are set through the constructor or setters before execute runs. execute hands the work to a
 * TempThreadManager thread and returns at once. uniqueKey and equalKey, both built on
 * buildUniqueKey, give the task one identity per package.
 */
package com.nordaria.powermaster.info;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.nordaria.lib.handler.Task;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.mgr.AutoStartManager;

public class AutoStartTask implements Task {
    private static final String TAG = "AutoStartTask";
    private LocalApkInfo mLocalApkInfo;
    private boolean mEnable;

    /**
     * Keys by package name, e.g. "com.example.app" gives "AutoStartTask_com.example.app"; with no
     * package the key is built from the current time in milliseconds.
     */
    @Override
    public String uniqueKey() {
        if (mLocalApkInfo != null && !TextUtils.isEmpty(mLocalApkInfo.getPackageName())) {
            return buildUniqueKey(mLocalApkInfo.getPackageName());
        }
        return buildUniqueKey(System.currentTimeMillis() + "");
    }

    /**
     * uniqueKey here never returns null, so the result is false whenever the other task's key is
     * null, and otherwise comes from a plain string comparison.
     */
    @Override
    public boolean equalKey(Task task) {
        boolean ret = false;
        if (task != null) {
            if (task.uniqueKey() == null && uniqueKey() == null) {
                ret = true;
            } else if (task.uniqueKey() != null) {
                ret = task.uniqueKey().equals(uniqueKey());
            }
        }

        return ret;
    }

    @Override
    public void execute() {
        // Nothing runs when the info, the package name or the receiver list is missing.
        if (mLocalApkInfo != null && !TextUtils.isEmpty(mLocalApkInfo.getPackageName()) && mLocalApkInfo.getReceivers() != null) {
            TempThreadManager.get().start(new Runnable() {
                @Override
                public void run() {
                    for (ActivityInfo receiver : mLocalApkInfo.getReceivers()) {
                        if (receiver != null && !TextUtils.isEmpty(receiver.name)) {
                            LogUtils.d(TAG, "cmd:pm " + ((mEnable == true) ? "enable " : "disable ") + mLocalApkInfo.getPackageName() + "/" + receiver.name);
                            // Each command waits 50 ms first; an interrupt is only printed and the
                            // loop goes on.
                            long timeout = 50;
                            try {
                                Thread.sleep(timeout);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Runs synchronously as root, e.g. "pm disable
                            // com.example.app/com.example.app.BootReceiver"; the return value is
                            // not read, so the receiver is recorded below whatever the command
                            // did.
                            ShellManager.get().syncRootCmd("pm " + ((mEnable == true) ? "enable " : "disable ") + mLocalApkInfo.getPackageName() + "/" + receiver.name);
                            if (mEnable) {
                                AutoStartManager.get().addReceiver(receiver.name);
                            } else {
                                AutoStartManager.get().removeReceiver(receiver.name);
                            }
                        }
                    }
                }
            });
        }
    }
    private static final String PREFIX_UNIQUE_KEY = AutoStartTask.class.getSimpleName() + "_";

    public void setLocalApkInfo(LocalApkInfo localApkInfo) {
        mLocalApkInfo = localApkInfo;
    }

    public LocalApkInfo getLocalApkInfo() {
        return mLocalApkInfo;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public static String buildUniqueKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            return PREFIX_UNIQUE_KEY + key;
        }
        return PREFIX_UNIQUE_KEY + System.currentTimeMillis();
    }

    public AutoStartTask(LocalApkInfo localApkInfo, boolean enable) {
        mLocalApkInfo = localApkInfo;
        mEnable = enable;
    }
}
