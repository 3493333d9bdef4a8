/*
 * Shared constants for help page file names, a cache file name, brightness and screen-timeout
 * limits, and night-mode defaults. getProperScreenTimeout snaps any timeout onto the fixed
 * ascending list of allowed values.
 */
package com.nordaria.powermaster.data;

public class XjjConst {
	
	public static final String HELPER_CHARGING_TIPS                = "charging_tips.htm";
	public static final String HELPER_BATTERY_MAINTENANCE          = "battery_maintenance.htm";
	public static final String FILE_CACHE_CURRENT_MODE_NAME        = "current_mode.cache";
	
	public static final long   BATTERY_LOW_USAGE_TIME              = 5 * 60 * 1000;//5分钟
	
	// 屏幕亮度
	@Deprecated
	public static final int SCREEN_BRIGHTNESS_AUTO_VALUE = -1;
	public static final int SCREEN_BRIGHTNESS_MIN_VALUE = 2;
	public static final int SCREEN_BRIGHTNESS_MAX_VALUE = 255;
	
	// 屏幕超时时间
	public static final int[] SCREEN_TIMEOUT_VALUES = {
		15   * 1000,       // 15秒
        30   * 1000,       // 30秒
        60   * 1000,       // 1分钟
        120  * 1000,       // 2分钟
        10   * 60 * 1000,  // 10分钟
        30   * 60 * 1000,  // 30分钟
        Integer.MAX_VALUE  // 永不关闭
	};
	public static final int SCREEN_TIMEOUT_NEVER_VALUE = Integer.MAX_VALUE;
	/**
	 * Taken from the first array entry, 15000 ms, so it follows any change to that entry.
	 */
	public static final int SCREEN_TIMEOUT_MIN_VALUE = SCREEN_TIMEOUT_VALUES[0];

	// 夜间模式的默认开始和结束时间
    public static final int DEFAULT_NIGHT_MODE_START_TIME_HOUR    = 0;
    public static final int DEFAULT_NIGHT_MODE_START_TIME_MINUTE  = 0;
    public static final int DEFAULT_NIGHT_MODE_END_TIME_HOUR      = 7;
    public static final int DEFAULT_NIGHT_MODE_END_TIME_MINUTE    = 0;

	/**
	 * 取得合法的屏幕待机时间
	 */
	public static int getProperScreenTimeout(int timeout) {
		// 0 means "not chosen yet"; every list entry is positive, so 0 can never be a real result.
		int result = 0;
		
		// An exact match wins; otherwise the entry just below the first larger one is used. For
		// example, 45000 gives 30000, 700000 gives 600000, and 10000 or -1 give 15000 because
		// index 0 has nothing below it.
		for (int index = 0; index < SCREEN_TIMEOUT_VALUES.length; index++) {
			if (SCREEN_TIMEOUT_VALUES[index] == timeout) {
				result = SCREEN_TIMEOUT_VALUES[index];
				break;
			} else if (SCREEN_TIMEOUT_VALUES[index] > timeout) {
				if(index>0){
					result = SCREEN_TIMEOUT_VALUES[index-1];
				}else{
					result = SCREEN_TIMEOUT_VALUES[index];
				}
				break;
			}
		}
		
		if (result == 0) {
			result = SCREEN_TIMEOUT_VALUES[0];
		}
		
		return result;
	}

}
