/*
 * Gives one shared entry point to battery usage data. At construction it picks a helper based on
 * the platform version: one class for KitKat (API 19) and below, another for later releases.
 * refresh asks that helper to reload its state, and the app and hardware usage lists are read from
 * it.
 */
package com.nordaria.powermaster.battery.mgr;

import android.os.Build;

import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.battery.helper.BatteryCupCakeHelper;
import com.nordaria.powermaster.battery.helper.BatteryLollipopHelper;
import com.nordaria.powermaster.battery.helper.IBatteryHelper;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.info.ChargeStats;

import java.util.List;

public class BatteryStatsManager {
    private static BatteryStatsManager _instance = null;
    private static final String TAG = "BatteryStatsManager";
    private IBatteryHelper mBatteryHelper;

    /**
     * XjjApp.self() is passed to whichever helper is built. The helper is assigned on both
     * branches, so it is set once the constructor finishes.
     */
    private BatteryStatsManager() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mBatteryHelper = new BatteryCupCakeHelper(XjjApp.self());
        } else {
            mBatteryHelper = new BatteryLollipopHelper(XjjApp.self());
        }
    }

    /**
     * Created lazily and synchronized, so concurrent first calls share one instance and one
     * helper.
     */
    public static synchronized BatteryStatsManager get() {
        if (_instance == null) {
            _instance = new BatteryStatsManager();
        }
        return _instance;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        if (mBatteryHelper != null) {
            mBatteryHelper.refreshState();
        }
    }

    /**
     * 获取充电状态的信息
     */
    public ChargeStats getChargingStats() {
        return null;
    }

    /**
     * 获取已经充电的时间(单位是毫秒)
     */
    public long getChargedTimeMillis() {
        return 0L;
    }

    /**
     * 获取估算剩余充电时间(单位毫秒)
     */
    public long getRemainChargingTimeMillis() {
        return 0L;
    }

    /**
     * 获取已经使用的时间(单位是毫秒)
     */
    public long getUsageTimeMillis() {
        return 0L;
    }

    /**
     * 获取估算剩余使用时间(单位毫秒)
     */
    public long getAvailableTimeMillis() {
        return 0L;
    }

    /**
     * 获得应用耗电bridge
     */
    public List<BatterySipperEx> getSoftBatterySippers() {
        // Returns null only when no helper is set; otherwise it returns whatever list the helper
        // provides.
        return mBatteryHelper != null ? mBatteryHelper.getSoftUsageList() : null;
    }

    /**
     * 获取硬件供电的耗电情况
     */
    public List<BatterySipperEx> getHardBatterySippers() {
        // Same delegation as the app list, but reads the hardware consumers from the helper.
        return mBatteryHelper != null ? mBatteryHelper.getHardUsageList() : null;
    }

    // 流量相关

    /**
     * 获取2g/3g 状态下的上传包
     */
    public long getMobileTcpBytesSent() {
        return -1;
    }

    /**
     * 获取2g/3g 状态下的下载包
     */
    public long getMobileTcpBytesReceived() {
        return -1;
    }

    /**
     * 获取全部状态下的上传包
     */
    public long getTotalTcpBytesSent() {
        return -1;
    }

    /**
     * 获取全部状态下的下载包
     */
    public long getTotalTcpBytesReceived() {
        return -1;
    }
}
