/*
 * Converts BatteryInfo readings into display values and decides whether the device is on external
 * power, either from a stored reading or from the current sticky battery broadcast.
 */
package com.nordaria.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.nordaria.powermaster.battery.info.BatteryInfo;

public class BatteryUtils {

	public static String getPowerPercentFormat(BatteryInfo stats) {
		return getPowerPercentFormat(stats, 0);
	}

	public static String getPowerPercentFormat(BatteryInfo stats, int bits) {
		return MathUtils.getDecimalFormat(getPowerPercent(stats), bits);
	}
	
	public static float getPowerPercent(BatteryInfo stats) {
		return getPowerRatio(stats) * 100;
	}

	public static float getPowerRatio(BatteryInfo stats) {
		float ratio = 0.0f;
		if(stats != null && stats.getScale() > 0) {
			// Example: level 45 with scale 100 gives 0.45, and getPowerPercent turns that into
			// 45.0; a null info or a scale of 0 or less gives 0.
			ratio = stats.getLevel() * 1.0f / stats.getScale();
		}

		return ratio;
	}

	public static float getTemperature(BatteryInfo stats) {
		if(stats == null) {
			return 0.0F;
		}
		// The raw reading is divided by 10, so 312 becomes 31.2.
		return stats.getTemperature() / 10F;
	}

	public static String getVoltageFormat(BatteryInfo stats) {
		if(stats == null) {
			return "0";
		}
		return MathUtils.getDecimalFormat(stats.getVoltage() / 1000F, 1);
	}

    public static boolean isPlugged(BatteryInfo stats) {
        if(null == stats) {
            return false;
        }
        return isPlugged(stats.getPlugged());
    }

    /**
     * Any other value, including 0 and the -1 default used below, counts as not plugged.
     */
    public static boolean isPlugged(int chargePlug) {
        if(chargePlug == BatteryManager.BATTERY_PLUGGED_AC
                || chargePlug == BatteryManager.BATTERY_PLUGGED_USB
                || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            return true;
        }
        return false;
    }

    public static boolean isPlugged(Context context) {
        // Registering a null receiver does not subscribe; it only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent batteryInfo = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if(null == batteryInfo) {
            return false;
        }
        int plugged = batteryInfo.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return isPlugged(plugged);
    }
}
