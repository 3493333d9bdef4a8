package com.nordaria.powermaster.battery.core;

import com.nordaria.powermaster.battery.proxy.BatteryStatsImplProxy;
import com.nordaria.powermaster.battery.proxy.BatteryStatsProxy;
import com.nordaria.powermaster.battery.proxy.PowerProfileProxy;
import com.nordaria.powermaster.battery.proxy.TimerProxy;
import com.nordaria.powermaster.battery.proxy.UidProxy;
import com.nordaria.powermaster.battery.proxy.WakelockProxy;

import java.util.Map;

/**
 * Per-app costs that are not CPU or sensors: the average cost of a byte of data and the time an
 * app held partial wake locks.
 */
public class SoftCals {
    /**
     * Average bit rates, used where the stats give none.
     */
    private static final long WIFI_BPS = 1000000;
    private static final long MOBILE_BPS = 200000;

    /**
     * average power per byte of network data, mobile and wifi weighted by their traffic
     */
    public static double getAverageDataCost(int which) {
        // Divided by 3600 to turn the profile's hourly figure into a per-second one, to pair with
        // bits per second below.
        final double wifiPower = PowerProfileProxy.get()
                .getAveragePower(PowerProfileProxy.get().get_POWER_WIFI_ACTIVE()) / 3600;
        final double mobilePower = PowerProfileProxy.get()
                .getAveragePower(PowerProfileProxy.get().get_POWER_RADIO_ACTIVE()) / 3600;
        final long mobileData = BatteryStatsImplProxy.get().getMobileTcpBytesReceived(which)
                + BatteryStatsImplProxy.get().getMobileTcpBytesSent(which);
        // The total TCP counts include mobile traffic, so wifi is what remains after subtracting
        // it.
        final long wifiData = BatteryStatsImplProxy.get().getTotalTcpBytesReceived(which)
                + BatteryStatsImplProxy.get().getTotalTcpBytesSent(which) - mobileData;
        // Radio data uptime is in microseconds.
        final long radioDataUptimeMs = BatteryStatsImplProxy.get().getRadioDataUptime() / 1000;
        // e.g. 1,000,000 mobile bytes over 40,000 ms give 1,000,000 * 8 * 1000 / 40,000 = 200,000
        // bps. With no radio uptime MOBILE_BPS is used.
        final long mobileBps = radioDataUptimeMs != 0
                ? mobileData * 8 * 1000 / radioDataUptimeMs
                : MOBILE_BPS;

        double mobileCostPerByte = mobilePower / (mobileBps / 8);
        double wifiCostPerByte = wifiPower / (WIFI_BPS / 8);
        // No traffic at all returns 0 instead of dividing by zero.
        if (wifiData + mobileData != 0) {
            return (mobileCostPerByte * mobileData + wifiCostPerByte * wifiData)
                    / (mobileData + wifiData);
        } else {
            return 0;
        }
    }

    /**
     * sum of the uid's partial wake lock time, in milliseconds; full wake locks end when the
     * screen goes off, so they are not counted
     */
    public static long getWakeLockTime(long uSecTime, int which, Object uid) {
        long wakeLockTime = 0;
        Map<String, Object> wakelockStats = UidProxy.getWakelockStats(uid);
        if (wakelockStats != null) {
            for (Object wakelock : wakelockStats.values()) {
                // Only each wake lock's partial timer is read; an entry without one adds nothing.
                Object timer = WakelockProxy.getWakeTime(wakelock,
                        BatteryStatsProxy.get().get_WAKE_TYPE_PARTIAL());
                if (timer != null) {
                    wakeLockTime += TimerProxy.getTotalTimeLocked(timer, uSecTime, which);
                }
            }
        }
        // Timer totals are in microseconds; this gives ms.
        return wakeLockTime / 1000;
    }
}
