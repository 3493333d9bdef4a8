/*
 * Preference key strings grouped by settings page, night mode and CPU power saving, plus one
 * boolean default. getRequestRootPage builds per-tag keys from a private prefix.
 */
package com.nordaria.powermaster.data;

public class SettingField {
	
	//设置页
	public static final String KEY_ENABLE_ROOT                       = "enable_root";
	/**
	 * Values are stored under these exact strings, so changing one makes values already saved
	 * under the old string unreachable.
	 */
	public static final String KEY_STAY_ALIVE_IN_BACKGROUND          = "stay_alive_in_background";
	/**
	 * Default value that goes with KEY_STAY_ALIVE_IN_BACKGROUND; it is the only boolean in this
	 * class.
	 */
	public static final boolean VALUE_STAY_ALIVE_IN_BACKGROUND_DEF   = true;
	public static final String KEY_AUTO_OPT_WHEN_SCREEN_OFF          = "auto_opt_when_screen_off";
	public static final String KEY_QUICK_SETTING_SHORTCUT            = "quick_setting_shortcut";
	public static final String KEY_ONE_PERCENT_POWER_COST_SPEED      = "one_percent_power_cost_speed";
	public static final String KEY_NOTIFICATION_CPU_TEMPERATURE_HIGH = "notifition_cpu_temperature_high";
	public static final String KEY_APPLY_MODE_ID                     = "apply_mode_id";
	public static final String KEY_FIRST_LAUNCHER_TIME                = "first_launcher_time";
	public static final String KEY_INTER_AD_SHOW_TIME                = "inter_ad_show_time";
	
	//夜间模式
	public static final String KEY_NIGHT_MODE_ENABLE                 = "night_mode_enable";
	public static final String KEY_NIGHT_MODE_START_AND_END_TIME_ZONE = "night_mode_start_and_end_time_zone";
	//CPU深度省电
	public static final String KEY_CPU_DEPTH_POWER_SAVING_ENABLE     = "cpu_depth_power_saving_enable";
	public static final String KEY_CPU_ORIGINAL_SCALING_GOVERNOR    = "cpu_original_scaling_governor";
	public static final String KEY_CPU_CURRENT_SCALING_GOVERNOR     = "cpu_current_scaling_governor";
	
	private static final String PREFIX_ROOT_REQUEST_PAGE             = "root_request_page_";
	
	/**
	 * Appends tag to the prefix, so tag "main" gives "root_request_page_main". String
	 * concatenation turns a null tag into "root_request_page_null".
	 */
	public static String getRequestRootPage(String tag){
		return PREFIX_ROOT_REQUEST_PAGE + tag;
	}

}
