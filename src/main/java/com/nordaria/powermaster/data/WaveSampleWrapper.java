/*
 * Mutable holder for one sample of CPU usage, battery temperature and two current readings, with
 * units as given on each field.
 */
package com.nordaria.powermaster.data;

public class WaveSampleWrapper {

	public float cpuUsagePercent; // Cpu使用率(0-100)
	public int batteryTemp;       // 电池温度(10的次方为十，百的次方为百，如340为34.0度)
	public int chargeCurrent;     // 充电时的瞬时电流(正数表示放电电流，负数表示充电电流)
	public int batteryCurrent;    // 电池瞬时电流(正数表示放电电流，负数表示充电电流)
	
}
