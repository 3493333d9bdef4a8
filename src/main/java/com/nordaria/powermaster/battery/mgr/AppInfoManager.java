package com.nordaria.powermaster.battery.mgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatterySipperEx;

import java.util.List;

/**
 * Names the app sippers of a usage list from their uids: packages, package name, label and icon
 * come from the installed app the uid belongs to.
 */
public class AppInfoManager {
    private static final String TAG = "AppInfoManager";

    /**
     * Root (kernel and native daemons) and the system server show as the Android system; the media
     * server uid has no package of its own.
     */
    private static final int ROOT_UID = 0;
    private static final int MEDIA_UID = 1013;

    private static AppInfoManager _instance = null;

    private PackageManager mPkgManager;

    /**
     * init must run before getAppNameIcon for package lookups to happen.
     */
    public static synchronized AppInfoManager get() {
        if (_instance == null) {
            _instance = new AppInfoManager();
        }
        return _instance;
    }

    /**
     * A null context leaves mPkgManager unset: packages are never looked up, and names come from
     * LocalApkManager, the fixed system names or the uid.
     */
    public void init(Context context) {
        if (context != null) {
            mPkgManager = context.getPackageManager();
        }
    }

    /**
     * Fills the sippers in place and returns the same list; null entries are skipped.
     */
    public List<BatterySipperEx> getAppNameIcon(List<BatterySipperEx> sippers) {
        // A null list is returned as null.
        if (sippers != null) {
            for (BatterySipperEx sipper : sippers) {
                if (sipper != null) {
                    fillNameIcon(sipper);
                }
            }
        }
        return sippers;
    }

    private void fillNameIcon(BatterySipperEx sipper) {
        int uid = sipper.getUid();

        // Packages already on the sipper are kept; getPackagesForUid returns null for a uid with
        // no packages.
        if (sipper.mPackages == null && mPkgManager != null) {
            sipper.mPackages = mPkgManager.getPackagesForUid(uid);
        }

        // Installed app info takes precedence over the package list.
        LocalApkInfo apk = LocalApkManager.get().getLocalApkInfo(uid);
        if (apk != null) {
            sipper.packageName = apk.getPackageName();
            sipper.name = apk.getName();
            sipper.icon = apk.getIconResId();
        } else if (sipper.mPackages != null && sipper.mPackages.length > 0) {
            // Several packages can share one uid; the first is used.
            sipper.packageName = sipper.mPackages[0];
        }

        // The shared system uids get a fixed name rather than the label of whichever package was
        // found first; an unknown uid shows its package name, or the number itself.
        if (uid == ROOT_UID || uid == Process.SYSTEM_UID) {
            sipper.name = ResourceUtils.getString(R.string.power_rank_android_system);
        } else if (uid == MEDIA_UID) {
            sipper.name = ResourceUtils.getString(R.string.power_rank_android_meida);
        } else if (TextUtils.isEmpty(sipper.name)) {
            sipper.name = !TextUtils.isEmpty(sipper.packageName) ? sipper.packageName : String.valueOf(uid);
        }

        LogUtils.d(TAG, "uid:" + uid + " name:" + sipper.name + " pkg:" + sipper.packageName);
    }
}
