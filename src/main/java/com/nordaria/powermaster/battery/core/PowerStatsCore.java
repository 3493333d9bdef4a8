/*
 * Computes per-uid battery drain and keeps the results in a shared instance. calPowerUsage clears
 * all prior results. For each uid in the battery stats, it then sums CPU power from
 * ProcessStatsCore, wake-lock time, TCP traffic, Wi-Fi running time and sensor power from
 * SensorStatsCore. It records a BatterySipperEx for each uid with nonzero power, and for uid 0.
 * Sippers and power for the Wi-Fi uid and the Bluetooth uid are kept apart from the main list,
 * total and maximum. The getters return the results of the most recent calPowerUsage call, so it
 * must run before they are read.
 */
package com.nordaria.powermaster.battery.core;

import android.content.Context;
import android.util.SparseArray;

import com.android.internal.os.BatterySipper;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.proxy.BatteryStatsImplProxy;
import com.nordaria.powermaster.battery.proxy.PowerProfileProxy;
import com.nordaria.powermaster.battery.proxy.ProcessProxy;
import com.nordaria.powermaster.battery.proxy.SensorProxy;
import com.nordaria.powermaster.battery.proxy.UidProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PowerStatsCore {

    private static final String TAG = "PowerStatsCore";

    /**
     * Created lazily by get(); the constructor is public, but only the instance held here is
     * shared.
     */
    private static PowerStatsCore _instance;

    /**
     * sum of wake lock time
     */
    private long mAppsWakelockTime;

    /**
     * wifi around time
     */
    private long mAppsWifiRunningTime;

    /**
     * list of sippers
     */
    private List<BatterySipperEx> mAllList;

    /**
     * for wifi sipper
     */
    private List<BatterySipperEx> mWifiList;

    /**
     * for bluetooth sipper
     */
    private List<BatterySipperEx> mBluetoothList;

    /**
     * encapsulated system apps usage
     */
    private BatterySipperEx mOsAppsSipper;

    /**
     * max power of top
     */
    private double mMaxPower = 1;

    /**
     * consumption
     */
    private double mTotalPower;

    /**
     * for wifi sipper
     */
    private double mWifiPower;

    /**
     * for bluetooth sipper
     */
    private double mBluetoothPower;


    /**
     * Lists start empty and the maximum at 1, so the getters return non-null lists even before any
     * calculation.
     */
    public PowerStatsCore() {
        mMaxPower = 1;
        mAllList = new ArrayList<BatterySipperEx>();
        mWifiList = new ArrayList<BatterySipperEx>();
        mBluetoothList = new ArrayList<BatterySipperEx>();
    }

    public static synchronized PowerStatsCore get() {
        if (_instance == null) {
            _instance = new PowerStatsCore();
        }
        return _instance;
    }

    /**
     * reset all numbers
     */
    private void resetValues() {
        // The lists are replaced with new objects rather than cleared, so a list a caller got from
        // an earlier getter keeps its old contents.
        mAppsWakelockTime = 0;
        mAppsWifiRunningTime = 0;
        mOsAppsSipper = null;

        mMaxPower = 1;
        mTotalPower = 0;
        mWifiPower = 0;
        mBluetoothPower = 0;

        mAllList = new ArrayList<BatterySipperEx>();
        mWifiList = new ArrayList<BatterySipperEx>();
        mBluetoothList = new ArrayList<BatterySipperEx>();
    }

    /**
     * do the whole caculation of the consumption
     *
     * @param context
     * @param uSecTime      time in microseconds
     * @param statsType
     */
    public void calPowerUsage(Context context, long uSecTime, int statsType) {

        // Resetting first makes every total and list reflect only the uids seen in this call.
        resetValues();

        int speedSteps = PowerProfileProxy.get().getNumSpeedSteps();
        LogUtils.d(TAG, "CPU  speedSteps : " + speedSteps);

        // When the profile reports no CPU speed steps, the whole per-uid pass is skipped, leaving
        // the reset values: empty lists, zero totals and a maximum of 1.
        if (speedSteps > 0) {
            double[] cpuPowers = new double[speedSteps];
            for (int p = 0; p < speedSteps; p++) {
                // One average power per CPU speed step, handed to ProcessStatsCore to price each
                // process's CPU time.
                cpuPowers[p] = PowerProfileProxy.get().getAveragePower(p);
                LogUtils.d(TAG, "calPower p : " + p + " ,cpuPowers[p] : " + cpuPowers[p]);
            }
            double powerPerByte = SoftCals.getAverageDataCost(statsType);
            LogUtils.d(TAG, "Network data transform average powerPerByte : " + powerPerByte);
            SparseArray<Object> uidStats = BatteryStatsImplProxy.get().getUidStats();

            int uidStatsSize = 0;
            // A null uid table is treated as zero uids, so the loop does not run.
            if (uidStats != null) {
                uidStatsSize = uidStats.size();
            }

            int gps = SensorProxy.get_GPS();
            LogUtils.d(TAG, "gpsType\uff1a " + gps + " numUids:" + uidStatsSize);
            int wifiUid = ProcessProxy.get().get_WIFI_UID();
            LogUtils.d(TAG, "wifiUid\uff1a " + wifiUid);
            int bluetoothUid = ProcessProxy.get().get_BLUE_TOOTH_GUID();
            LogUtils.d(TAG, "blueToothGid\uff1a " + bluetoothUid);

            for (int i = 0; i < uidStatsSize; i++) {
                Object uid = uidStats.valueAt(i);
                // The uid number read from the stats object names the sipper and is compared with
                // the Wi-Fi uid, the Bluetooth uid and 0.
                int realUidIndex = UidProxy.getUid(uid);
                LogUtils.d(TAG, "uid: " + realUidIndex);
                LogUtils.d(TAG, "uid index\uff1a " + realUidIndex);

                double power = 0;

                Map<String, Object> processStats = UidProxy.getProcessStats(uid);
                if (processStats != null && processStats.size() > 0) {

                    // The ProcessStatsCore singleton keeps its result between calls, so its power
                    // is read only here, right after this uid's call; the CPU times below read it
                    // too, which is why a uid without process stats clears it.
                    ProcessStatsCore.get().calProcessStats(processStats, statsType,
                            speedSteps, cpuPowers);
                    // Process power is scaled by 1000, like the wake-lock, Wi-Fi and sensor terms.
                    power = ProcessStatsCore.get().getPower() / 1000.0;
                } else {
                    ProcessStatsCore.get().calProcessStats(Collections.<String, Object>emptyMap(),
                            statsType, speedSteps, cpuPowers);
                }

                long wakeLockTime  = SoftCals.getWakeLockTime(uSecTime, statsType, uid);
                // Wake-lock time is summed for every uid, including the Wi-Fi and Bluetooth uids
                // whose power is kept apart below.
                mAppsWakelockTime += wakeLockTime;

                // CPU-awake power is used when the profile gives a nonzero value, otherwise
                // CPU-active power; 5,000 ms of wake lock at a power of 10 adds 5,000 * 10 / 1000
                // = 50.
                if (Double.compare(PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_CPU_AWAKE()), 0) != 0){
                    power+=wakeLockTime*PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_CPU_AWAKE()) / 1000.0;
                }else {
                    power+=wakeLockTime*PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_CPU_ACTIVE()) / 1000.0;
                }

                long tcpRx = UidProxy.getTcpBytesReceived(uid, statsType);
                LogUtils.d(TAG, "tcpBytesReceived\uff1a " + tcpRx);
                long tcpTx = UidProxy.getTcpBytesSent(uid, statsType);
                LogUtils.d(TAG, "tcpBytesSent\uff1a " + tcpTx);

                // Received plus sent bytes times the per-byte cost; 1,000,000 bytes at 0.00001
                // adds 10.
                power += ((tcpRx + tcpTx) * powerPerByte);

                // Microseconds to milliseconds; the per-uid time also feeds the running total
                // across all uids.
                long wifiTimeMs = UidProxy.getWifiRunningTime(uid, uSecTime, statsType) / 1000;
                LogUtils.d(TAG, "wifiRunningTimeMs\uff1a " + wifiTimeMs);
                mAppsWifiRunningTime += wifiTimeMs;
                power += wifiTimeMs * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_WIFI_ON()) / 1000;

                SensorStatsCore.get().calSensorStats(context, gps, uid, uSecTime, statsType);
                // SensorStatsCore is a shared instance like ProcessStatsCore, so its power and GPS
                // time are read right after this uid's call.
                power += SensorStatsCore.get().getPower() / 1000.0;


                LogUtils.d(TAG, "UID " + realUidIndex + ": power=" + power);
                // Add the app to the list if it consumes power, or if it is the system uid.
                if (power != 0 || realUidIndex == 0) {
                    BatterySipperEx app = new BatterySipperEx(BatterySipper.DrainType.APP, realUidIndex,
                            new double[]{power});
                    // CPU time and usage time both come from ProcessStatsCore's result for this
                    // uid, which comes from the empty-map call when the uid had no process stats.
                    app.cpuTime = ProcessStatsCore.get().getCpuTime();
                    app.usageTime = ProcessStatsCore.get().getCpuTime();
                    app.gpsTime = SensorStatsCore.get().getGpsTime();
                    app.wifiRunningTime = wifiTimeMs;
                    app.cpuFgTime = ProcessStatsCore.get().getCpuFgTime();
                    app.wakeLockTime= wakeLockTime;
                    app.mobileRxBytes = tcpRx; // in Bytes
                    app.mobileTxBytes = tcpTx;

                    // The Wi-Fi uid is checked before the Bluetooth uid; uid 0 goes to the main
                    // list unless it matches one of them, and is also kept as the OS apps sipper.
                    if (realUidIndex == wifiUid) {
                        mWifiList.add(app);
                    } else if (realUidIndex == bluetoothUid) {
                        mBluetoothList.add(app);
                    } else {
                        LogUtils.d(TAG, "add uid:" + realUidIndex);
                        mAllList.add(app);
                    }

                    if (realUidIndex == 0) {
                        mOsAppsSipper = app;
                    }
                }

                // This runs for every uid, even those without a sipper, but a zero power adds
                // nothing; Wi-Fi and Bluetooth uid power is kept out of the total and the maximum.
                if (realUidIndex == wifiUid) {
                    mWifiPower += power;
                } else if (realUidIndex == bluetoothUid) {
                    mBluetoothPower += power;
                } else {
                    // Because the maximum starts at 1, it reports 1 when no other uid exceeds
                    // that.
                    if (power > mMaxPower) {
                        mMaxPower = power;
                    }

                    mTotalPower += power;
                }


                LogUtils.d(TAG, "Added power = " + power);
                LogUtils.d(TAG, "<>Total Power = " + mTotalPower);
            }
        }
    }

    public long getAppWakelockTime() {
        return mAppsWakelockTime;
    }

    public long getAppsWifiRunningTime() {
        return mAppsWifiRunningTime;
    }

    /**
     * Null unless the last calculation processed uid 0.
     */
    public BatterySipperEx getOsAppsSipper() {
        return mOsAppsSipper;
    }

    public double getMaxPower() {
        return mMaxPower;
    }

    public double getTotalPower() {
        return mTotalPower;
    }

    public double getWifiPower() {
        return mWifiPower;
    }

    public double getBluetoothPower() {
        return mBluetoothPower;
    }

    /**
     * Returns the live list from the last calculation; the next calPowerUsage replaces it with a
     * new list.
     */
    public List<BatterySipperEx> getAllSippers() {
        return mAllList;
    }

    public List<BatterySipperEx> getWifiSippers() {
        return mWifiList;
    }

    public List<BatterySipperEx> getBluetoothSippers() {
        return mBluetoothList;
    }

}
