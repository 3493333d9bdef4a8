/*
 * Builds two battery-drain lists, one per app ("soft") and one per hardware component ("hard"),
 * from statistics read through a set of proxy singletons. refreshState initialises every proxy and
 * AppInfoManager with the context, then runs obtainPowerUsage. That method lets PowerStatsCore
 * compute per-sipper power, charges leftover awake time to the OS sipper, filters the app list and
 * sets its percentages, then builds hardware entries through HardCals and sets theirs. All totals
 * and lists are instance fields that are rebuilt on each refresh.
 */
package com.nordaria.powermaster.battery.helper;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.core.HardCals;
import com.nordaria.powermaster.battery.core.PowerStatsCore;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.mgr.AppInfoManager;
import com.nordaria.powermaster.battery.proxy.BatteryStatsImplProxy;
import com.nordaria.powermaster.battery.proxy.BatteryStatsProxy;
import com.nordaria.powermaster.battery.proxy.PowerProfileProxy;
import com.nordaria.powermaster.battery.proxy.ProcProxy;
import com.nordaria.powermaster.battery.proxy.ProcessProxy;
import com.nordaria.powermaster.battery.proxy.SensorProxy;
import com.nordaria.powermaster.battery.proxy.TimerProxy;
import com.nordaria.powermaster.battery.proxy.UidProxy;
import com.nordaria.powermaster.battery.proxy.WakelockProxy;

import java.util.ArrayList;
import java.util.List;

public class BatteryCupCakeHelper implements IBatteryHelper {
    private static final String TAG = "BatteryCupCakeHelper";

    private Context mContext;
    /**
     * Largest single sipper value, copied from PowerStatsCore and raised if the OS sipper ends up
     * larger; it resets to 1, not 0.
     */
    private double mMaxPower = 1;
    private double mTotalPower;
    /**
     * Sum of the non-null hardware entry values, used as the denominator in calHardPercent.
     */
    private double mHardTotalPower;
    /**
     * mWifiPower and mBluetoothPower come from PowerStatsCore and are handed to HardCals as the
     * base for the wifi and bluetooth entries.
     */
    private double mWifiPower;
    private double mBluetoothPower;
    private double mBtPower;
    private List<BatterySipperEx> mSoftSippers = new ArrayList<>();
    private List<BatterySipperEx> mHardSippers = new ArrayList<>();
    private boolean mObtainedUsage = false;
    private BatteryInfo mBatteryInfo;

    public BatteryCupCakeHelper(Context context) {
        mContext = context;
    }

    @Override
    public void refreshState() {
        // BatteryStatsImplProxy is initialised from the bytes that BatteryStatsProxy returns, so
        // that proxy must be set up first; obtainPowerUsage runs only after every proxy is ready.
        PowerProfileProxy.get().init(mContext);
        LogUtils.d(TAG, "powerProfile.POWER_CPU_ACTIVE : " + PowerProfileProxy.get().get_POWER_CPU_ACTIVE());
        BatteryStatsProxy.get().init(mContext);
        byte[] statisticsData = BatteryStatsProxy.get()
                .getStatistics(mContext);
        BatteryStatsImplProxy.get().init(mContext, statisticsData);
        UidProxy.get().init(mContext);
        ProcProxy.get().init(mContext);
        WakelockProxy.get().init(mContext);
        TimerProxy.get().init(mContext);
        SensorProxy.get().init(mContext);
        ProcessProxy.get().init(mContext);
        AppInfoManager.get().init(mContext);
        obtainPowerUsage();
    }

    @Override
    public List<BatterySipperEx> getSoftUsageList() {
        return mSoftSippers;
    }

    @Override
    public List<BatterySipperEx> getHardUsageList() {
        return mHardSippers;
    }

    /**
     * Assigns fresh lists instead of clearing the old ones, so a list that a caller got from an
     * earlier getter call keeps its old contents.
     */
    private void resetValues() {
        mBatteryInfo = null;
        mMaxPower = 1;
        mTotalPower = 0;
        mHardTotalPower = 0;
        mWifiPower = 0;
        mBluetoothPower = 0;
        mBtPower = 0;
        mSoftSippers = new ArrayList<>();
        mHardSippers = new ArrayList<>();
    }

    private void obtainPowerUsage() {
        // processAppUsage must come first: it fills mTotalPower, which getSoftCostSipper reduces
        // and calSoftPercent divides by. It also sets the wifi and bluetooth bases that
        // processMiscUsage reads.
        resetValues();
        processAppUsage();
        mSoftSippers = getSoftCostSipper(PowerStatsCore.get().getAllSippers());
        // 计算应用百分比
        calSoftPercent();


        for (int i = 0; i < mSoftSippers.size(); i++) {
            LogUtils.d(TAG, "percent:" + mSoftSippers.get(i).percent + " uid:"
                    + mSoftSippers.get(i).getUid() + "pkgNames:" + mSoftSippers.get(i).getPackages());
        }
        // The list returned with names and icons attached replaces the current soft list.
        mSoftSippers = AppInfoManager.get().getAppNameIcon(mSoftSippers);
        processMiscUsage();
        // 计算硬件耗电百分比
        calHardPercent();
    }

    private void processAppUsage() {
        int which = getStatsType();
        // Elapsed realtime in ms times 1000 gives microseconds, e.g. 5000 ms becomes 5000000 µs. A
        // zero result is only logged and the computation continues.
        long uSecTime = BatteryStatsImplProxy.get().computeBatteryRealtime(
                SystemClock.elapsedRealtime() * 1000, which);
        if (0 == uSecTime) {
            LogUtils.e(TAG, "battery real use time is 0, how bad is it");
        }
        LogUtils.d(TAG, "battery use time uSecTime : " + uSecTime);

        // calPowerUsage fills PowerStatsCore's state; the getters below only read what it
        // computed.
        PowerStatsCore.get().calPowerUsage(mContext, uSecTime, which);
        mMaxPower = PowerStatsCore.get().getMaxPower();
        mTotalPower = PowerStatsCore.get().getTotalPower();
        mWifiPower = PowerStatsCore.get().getWifiPower();
        mBluetoothPower = PowerStatsCore.get().getBluetoothPower();

        // Add cost of holding a wake lock to the OS.
        if (PowerStatsCore.get().getOsAppsSipper() != null) {
            // Uptime and screen-on time go in as microseconds and come back divided by 1000 as
            // milliseconds. The apps' wake-lock time and screen-on time are then taken off; for example 600000 ms
            // awake minus 100000 wake lock minus 200000 screen leaves 300000 ms charged to the OS.
            long wakeTimeMillis = BatteryStatsImplProxy.get().computeBatteryUptime(
                    SystemClock.uptimeMillis() * 1000, which)
                    / 1000;
            Log.i(TAG, "wakeTimeMillis before: " + wakeTimeMillis);
            wakeTimeMillis -= PowerStatsCore.get().getAppWakelockTime()
                    + (BatteryStatsImplProxy.get().getScreenOnTime(
                    SystemClock.elapsedRealtime() * 1000, which) / 1000);

            Log.i(TAG, "wakeTimeMillis end: " + wakeTimeMillis);
            // Only a positive remainder is charged; it goes negative when wake-lock and screen time
            // together exceed the awake time.
            if (wakeTimeMillis > 0) {
                // Remaining awake ms times the profile's CPU-awake average, divided by 1000. For
                // example, 300000 ms at 50 gives 15000.
                double power = (wakeTimeMillis
                        * PowerProfileProxy.get().getAveragePower(
                        PowerProfileProxy.get().get_POWER_CPU_AWAKE()) / 1000);

                Log.i(TAG, "OS wakeLockTime " + wakeTimeMillis + " power " + power);
                BatterySipperEx osApp = PowerStatsCore.get().getOsAppsSipper();
                // The OS sipper's total value and its first value slot both grow by the same
                // amount, and the grand total follows.
                osApp.wakeLockTime += wakeTimeMillis;
                osApp.value += power;
                osApp.values[0] += power;
                if (Double.compare(osApp.value, mMaxPower) > 0) {
                    mMaxPower = osApp.value;
                }
                mTotalPower += power;
            }
        }
        LogUtils.d(TAG, "Total power:" + mTotalPower);
    }

    /**
     * 过滤硬件信息
     */
    private List<BatterySipperEx> getSoftCostSipper(List<BatterySipperEx> sippers) {
        List<BatterySipperEx> softSippers = new ArrayList<BatterySipperEx>();
        for (BatterySipperEx sipper : sippers) {
            LogUtils.d(TAG, "uid:" + sipper.getUid());
            // Sippers with uid 1 to 10000 are dropped from the app list and their value is taken
            // out of mTotalPower; uid 0 and uids above 10000 are kept. For example, uid 1000 with
            // value 20 lowers the total by 20, while uid 10050 stays.
            if (sipper.getUid() >= 1 && sipper.getUid() <= 10000) {
                if (sipper.getUid() != 0) {
                    mTotalPower -= sipper.value;
                }
            } else {
                softSippers.add(sipper);
            }
        }

        return softSippers;
    }

    /**
     * 计算应用耗电百分比
     */
    private void calSoftPercent() {
        // Nothing is set unless the total is positive. A lone entry gets 100 whatever its value;
        // otherwise each share is rounded to two decimals, e.g. 12.3456 becomes 1234.56, rounds to
        // 1235, and gives 12.35.
        if (mSoftSippers != null && Double.compare(mTotalPower, 0) > 0) {
            if (mSoftSippers.size() == 1) {
                mSoftSippers.get(0).percent = 100;
            } else {
                for (BatterySipperEx sipper : mSoftSippers) {
                    double percent = (sipper.value / mTotalPower * 100);
                    sipper.percent = Math.round(percent * 100) / 100.0;
                }
            }

        }
    }

    private void processMiscUsage() {
        int which = getStatsType();
        long uSecTime = SystemClock.elapsedRealtime() * 1000;
        // This single battery-realtime value in microseconds is passed to every HardCals call
        // below.
        final long uSecNow = BatteryStatsImplProxy.get().computeBatteryRealtime(uSecTime, which);

        // 获取蓝牙耗电详情
        BatterySipperEx btBs = HardCals.getBluetoothUsage(uSecNow,
                which, mBluetoothPower);
        if (btBs != null) {
            mBtPower = btBs.value - mBluetoothPower;
            // Per-app bluetooth counters are folded into the bluetooth entry; that entry is listed
            // only when HardCals returns one.
            aggregateSippers(btBs, PowerStatsCore.get().getBluetoothSippers(),
                    "bt");
            mHardTotalPower += btBs.value;
            mHardSippers.add(btBs);
        }


        // 获取移动网络耗电详情
        BatterySipperEx radioBs = HardCals.getRadioUsage(uSecNow,
                which);
        if (radioBs != null) {
            mHardTotalPower += radioBs.value;
        }
        mHardSippers.add(radioBs);

        // 获取屏幕耗电详情
        BatterySipperEx screenBs = HardCals.getScreenUsage(uSecNow,
                which);
        if (screenBs != null) {
            mHardTotalPower += screenBs.value;
        }
        mHardSippers.add(screenBs);

        // 获取IDLE耗电详情
        BatterySipperEx idleBs = HardCals.getIdleUsage(uSecNow,
                which);
        if (idleBs != null) {
            mHardTotalPower += idleBs.value;
        }
        mHardSippers.add(idleBs);

        // 获取wifi耗电详情
        BatterySipperEx wifiBs = HardCals.getWiFiUsage(uSecNow,
                which, mWifiPower);
        if (wifiBs != null) {
            // Per-app wifi counters are summed into the wifi entry before it is listed.
            aggregateSippers(wifiBs, PowerStatsCore.get().getWifiSippers(),
                    "wifi");
            mHardTotalPower += wifiBs.value;
        }
        mHardSippers.add(wifiBs);

        // 获取phone耗电详情
        BatterySipperEx phoneBs = HardCals.getPhoneUsage(uSecNow, which);
        if (phoneBs != null) {
            mHardTotalPower += phoneBs.value;
        }
        mHardSippers.add(phoneBs);

    }

    /**
     * Adds seven time and byte counters from each sipper in the source list into the target; the
     * target's value and percent are untouched, and the tag is used only in the log. An empty
     * source leaves the target unchanged.
     */
    private void aggregateSippers(BatterySipperEx bs, List<BatterySipperEx> from, String tag) {
        for (int i = 0; i < from.size(); i++) {
            BatterySipperEx wbs = from.get(i);
            Log.i(TAG, tag + " adding sipper " + wbs + ": cpu="
                    + wbs.cpuTime
            );
            bs.cpuTime += wbs.cpuTime;
            bs.gpsTime += wbs.gpsTime;
            bs.wifiRunningTime += wbs.wifiRunningTime;
            bs.cpuFgTime += wbs.cpuFgTime;
            bs.wakeLockTime += wbs.wakeLockTime;
            bs.mobileTxBytes += wbs.mobileTxBytes;
            bs.mobileRxBytes += wbs.mobileRxBytes;
        }
    }

    /**
     * 计算硬件耗电百分比
     */
    private void calHardPercent() {
        // Each hardware entry's share of mHardTotalPower is rounded to two decimals, e.g. screen
        // 30 of 120 gives 25.0. Unlike calSoftPercent, a lone entry is not forced to 100.
        if (mHardSippers != null && Double.compare(mHardTotalPower, 0) > 0) {
            for (BatterySipperEx sipper : mHardSippers) {
                double percent = sipper.value / mHardTotalPower * 100;
                sipper.percent = Math.round(percent * 100) / 100.0;
            }
        }

    }

    /**
     * Every computation here uses the since-unplugged stats type, which is read through the proxy.
     */
    private int getStatsType() {
        return BatteryStatsProxy.get().get_STATS_SINCE_UNPLUGGED();
    }

    /**
     * Only stores the given info; resetValues clears it again on the next refreshState.
     */
    public void refresh(BatteryInfo batteryInfo) {

        mBatteryInfo = batteryInfo;
    }
}
