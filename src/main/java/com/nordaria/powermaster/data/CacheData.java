/*
 * Static slots shared across the app for one battery-stats object and a list of default power
 * modes; both start null.
 */
package com.nordaria.powermaster.data;

import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.battery.info.PowerMode;

import java.util.List;

public class CacheData {

	public static BatteryInfo batteryStats = null;
	public static List<PowerMode> defaultModes = null;

}
