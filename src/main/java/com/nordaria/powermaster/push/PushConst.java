package com.nordaria.powermaster.push;

/**
 * Ids must stay positive for Push.valid() to accept them.
 */
public class PushConst {

	/**
	 * Notification Action
	 */
	public static final String KEY_ACTION_URL = "action_url";

	/**
	 * battery status report
	 */
	public static final int BATTERY_STATUS_REPORT_ID = 1;

	/**
	 * CPU high temperature
	 */
	public static final int CPU_HIGH_TEMPERATURE_ID = 2;
}
