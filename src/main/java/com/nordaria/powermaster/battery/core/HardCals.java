/*
 * Estimates battery drain for hardware components (Bluetooth, screen, idle CPU, cell radio, Wi-Fi
 * and phone calls) from timers read through BatteryStatsImplProxy and average power values from
 * PowerProfileProxy. Most methods divide microsecond timers by 1000 to get milliseconds, multiply
 * by the matching profile power, scale the sum down by 1000, and wrap it in a labelled
 * BatterySipperEx with a name string and icon. The methods share no state and can be called in any
 * order. The Bluetooth and Wi-Fi methods add a power value supplied by the caller to their own
 * estimate.
 */
package com.nordaria.powermaster.battery.core;

import android.util.Log;

import com.android.internal.os.BatterySipper;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.proxy.BatteryStatsImplProxy;
import com.nordaria.powermaster.battery.proxy.PowerProfileProxy;

public class HardCals {
    /**
     * add bluetooth penal power
     */
    public static BatterySipperEx getBluetoothUsage(long uSecNow, int which, double btPower){

        // Without a Bluetooth-on entry in the power profile there is nothing to price, so null is
        // returned and the caller must handle a missing sipper.
        if (PowerProfileProxy.get().getPOWER_BLUETOOTH_ON() == null){
            return null;
        }

        long btOnTime = BatteryStatsImplProxy.get().getBluetoothOnTime(uSecNow, which) / 1000;
        Log.i("BatteryCalManager", "addBluetoothUsage btOnTimeMs : " + btOnTime + " , uSecNow : " + uSecNow);
        // Milliseconds times average power, divided by 1000: 60,000 ms on at a power of 2 gives
        // 60,000 * 2 / 1000 = 120.
        double btPowerMah = btOnTime * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().getPOWER_BLUETOOTH_ON()) / (1000);

        Log.i("BatteryCalManager", "addBluetoothUsage btPower : " + btPowerMah + " , uSecNow : " + uSecNow);
        long btPingCount = BatteryStatsImplProxy.get().getBluetoothPingCount();
        // Each Bluetooth ping is charged one AT-command cost, scaled by 1000 the same way, on top
        // of the on-time estimate.
        btPowerMah += btPingCount * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().POWER_BLUETOOTH_AT_CMD) / (1000);

        Log.i("BatteryCalManager", "addBluetoothUsage btPower : " +btPowerMah);
        // The caller's btPower is added here, so the single-element power array holds both the
        // hardware drain and the caller-supplied drain.
        BatterySipperEx bs = new BatterySipperEx(BatterySipper.DrainType.BLUETOOTH, null, new double[]{btPowerMah + btPower});
        bs.name = ResourceUtils.getString(R.string.common_system_name_bluetooth);
        bs.icon = R.drawable.ic_hard_bluetooth;
        bs.usageTime = btOnTime;
        return bs;
    }

    /**
     * add screen on power
     */
    public static BatterySipperEx getScreenUsage(long uSecNow, int which) {
        double screenPowerMah = 0;
        long screenOnTimeMs = BatteryStatsImplProxy.get().getScreenOnTime(uSecNow, which) / 1000;
        // The on-time term is left unscaled here; the division by 1000 further down applies once
        // to this term and to all brightness terms together.
        screenPowerMah = screenOnTimeMs * PowerProfileProxy.get()
                .getAveragePower(PowerProfileProxy.get().get_POWER_SCREEN_ON());
        double screenFullPower = PowerProfileProxy.get()
                .getAveragePower(PowerProfileProxy.get().get_POWER_SCREEN_FULL());
        for (int i = 0; i < 5; i++) {
            // Each of the five brightness bins is priced at its midpoint share of full-screen
            // power; with a full power of 200, bin 2 costs 200 * 2.5 / 5 = 100 per millisecond
            // spent in it.
            double screenBinPower = screenFullPower * (i + 0.5f) / 5;
            long brightnessTime = BatteryStatsImplProxy.get()
                    .getScreenBrightnessTime(i, uSecNow, which) / 1000;
            screenPowerMah += screenBinPower * brightnessTime;
        }
        screenPowerMah /= 1000; // To seconds
        BatterySipperEx bs = new BatterySipperEx(BatterySipper.DrainType.SCREEN, null,
                new double[]{screenPowerMah});
        bs.name = ResourceUtils.getString(R.string.common_system_name_screen);
        bs.icon = R.drawable.ic_hard_screen;
        bs.usageTime = screenOnTimeMs;
        return bs;
    }


    /**
     * add cpu idle power
     */
    public static BatterySipperEx getIdleUsage(long uSecNow, int which) {
        double power = 0;
        long screenOnTimeUs = BatteryStatsImplProxy.get().getScreenOnTime(uSecNow, which);
        long idleTimeSinceUnplugged = uSecNow;
        // Idle time is the whole elapsed period minus screen-on time, both in microseconds: with
        // uSecNow at 10,000,000 and 4,000,000 of screen-on time, idleTimeMs is 6,000.
        long idleTimeMs = (idleTimeSinceUnplugged - screenOnTimeUs) / 1000;
        power = idleTimeMs
                * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_CPU_IDLE()) / 1000;
        BatterySipperEx bs = new BatterySipperEx(BatterySipper.DrainType.IDLE, null, new double[]{power});
        bs.name = ResourceUtils.getString(R.string.common_system_name_idle);
        bs.icon = R.drawable.ic_hard_cpu;
        bs.usageTime = idleTimeMs;
        return bs;
    }

    /**
     * add radio power
     */
    public static BatterySipperEx getRadioUsage(long uSecNow, int which) {
        double power = 0;
        long signalTimeMs = 0;

        for (int i = 0; i < 5; i++) {
            long strengthTimeMs = BatteryStatsImplProxy.get()
                    .getPhoneSignalStrengthTime(i, uSecNow, which) / 1000;
            // Integer division truncates each level's time to whole seconds before pricing, so
            // 1,999 ms counts as 1; the level index i selects that level's entry of the radio-on
            // power.
            power += (strengthTimeMs / 1000)
                    * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_RADIO_ON(), i);
            signalTimeMs += strengthTimeMs;
        }

        // Scanning time goes from microseconds to whole seconds through two integer divisions
        // before it is multiplied by the scanning power.
        power += BatteryStatsImplProxy.get().getPhoneSignalScanningTime(uSecNow, which) / 1000 / 1000
                * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_RADIO_SCANNING());

        BatterySipperEx bs = new BatterySipperEx(BatterySipper.DrainType.CELL, null,
                new double[]{power});
        bs.name = ResourceUtils.getString(R.string.common_system_name_radio);
        bs.icon = R.drawable.ic_hard_radio;

        // Skipping this when no signal time was recorded avoids dividing by zero, and usageTime is
        // then not set; otherwise it holds a percentage, so 30,000 ms at level 0 out of 120,000 ms
        // gives 25.
        if (signalTimeMs != 0) {
            // percentage of time spent at the lowest signal strength level
            bs.usageTime = (long) (
                    (BatteryStatsImplProxy.get().getPhoneSignalStrengthTime(0, uSecNow, which) / 1000)
                            * 100.0 / signalTimeMs);
        }
        return bs;
    }


    /**
     * add wifi power
     */
    public static BatterySipperEx getWiFiUsage(long uSecNow, int which, double wifiPower) {
        double powerWifi = 0;
        long runningTime = BatteryStatsImplProxy.get().getGlobalWifiRunningTime(uSecNow, which) / 1000;
        // A negative timer is clamped to zero so neither the power nor usageTime can come out
        // negative.
        if (runningTime < 0) {
            runningTime = 0;
        }
        powerWifi = runningTime * PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_WIFI_ON()) / 1000;
        // The caller's wifiPower is added to the Wi-Fi-on estimate in the one-element power array.
        BatterySipperEx bs = new BatterySipperEx(BatterySipper.DrainType.WIFI, null, new double[]{powerWifi + wifiPower});
        bs.name = ResourceUtils.getString(R.string.common_system_name_wifi);
        bs.icon = R.drawable.ic_hard_wifi;
        bs.usageTime = runningTime;
        return bs;
    }

    /**
     * add phone power
     */
    public static BatterySipperEx getPhoneUsage(long uSecNow, int which) {
        long phoneOnTimeMs = BatteryStatsImplProxy.get().getPhoneOnTime(uSecNow, which) / 1000;
        // Phone-on milliseconds times radio-active power; the division by 1000 happens when the
        // sipper is built.
        double phoneUsage = PowerProfileProxy.get().getAveragePower(PowerProfileProxy.get().get_POWER_RADIO_ACTIVE()) * phoneOnTimeMs;
        BatterySipperEx bs = new BatterySipperEx(BatterySipper.DrainType.PHONE, null, new double[]{phoneUsage / 1000});
        bs.name = ResourceUtils.getString(R.string.common_system_name_phone);
        bs.icon = R.drawable.ic_hard_phone;
        bs.usageTime = phoneOnTimeMs;
        return bs;
    }

}
