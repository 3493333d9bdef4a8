package com.nordaria.powermaster.battery.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.proxy.PowerProfileProxy;
import com.nordaria.powermaster.battery.proxy.SensorProxy;
import com.nordaria.powermaster.battery.proxy.TimerProxy;
import com.nordaria.powermaster.battery.proxy.UidProxy;

import java.util.List;
import java.util.Map;

/**
 * Singleton that totals the sensor power and GPS time of one uid. The results stay in fields
 * until the next calSensorStats call replaces them.
 */
public class SensorStatsCore {

    private static final String TAG = "SensorStatsCore";

    private static SensorStatsCore _instance;

    /**
     * sensor power, divided by 1000 by the caller
     */
    private double mPower;

    /**
     * gps time in milliseconds
     */
    private long mGpsTime;

    public static synchronized SensorStatsCore get() {
        if (_instance == null) {
            _instance = new SensorStatsCore();
        }
        return _instance;
    }

    /**
     * @param gpsHandle the sensor handle of GPS (SensorProxy.get_GPS())
     * @param uid       a BatteryStatsImpl.Uid object
     * @param uSecTime  battery realtime in microseconds
     * @param which     stats type
     */
    public void calSensorStats(Context context, int gpsHandle, Object uid, long uSecTime,
            int which) {
        // Reset before the null check, so a uid without sensor stats reports zeros, not the
        // previous uid's values.
        mPower = 0;
        mGpsTime = 0;

        Map<Integer, Object> sensorStats = UidProxy.getSensorStats(uid);
        if (sensorStats == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Object sensor : sensorStats.values()) {
            int handle = SensorProxy.getHandle(sensor);
            Object timer = SensorProxy.getSensorTime(sensor);
            // Timer totals are in microseconds; / 1000 gives ms. A sensor without a timer counts 0
            // ms.
            long sensorTime = timer == null ? 0
                    : TimerProxy.getTotalTimeLocked(timer, uSecTime, which) / 1000;
            double multiplier = 0;
            // GPS takes its rate from the power profile, not from a Sensor. mGpsTime is assigned,
            // not added, so it holds the time of the last GPS entry.
            if (handle == gpsHandle) {
                multiplier = PowerProfileProxy.get()
                        .getAveragePower(PowerProfileProxy.get().get_POWER_GPS_ON());
                mGpsTime = sensorTime;
            } else {
                // A handle with no matching Sensor keeps multiplier 0 and adds no power.
                for (Sensor s : sensors) {
                    if (s.getHandle() == handle) {
                        multiplier = s.getPower();
                        break;
                    }
                }
            }
            // e.g. a 0.5 mA sensor on for 60000 ms adds 30000.
            mPower += multiplier * sensorTime;
        }
        LogUtils.d(TAG, "sensor power:" + mPower + " gpsTime:" + mGpsTime);
    }

    public double getPower() {
        return mPower;
    }

    public long getGpsTime() {
        return mGpsTime;
    }
}
