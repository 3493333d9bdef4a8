/*
 * Holds the ad network identifiers used to build ad views, plus mutable static switches; canShowAd
 * gates whether banners are created and shown.
 */
package com.nordaria.gdt;

public class XjjAdConfig {
	public static final String MY_APP_ID = "YOUR_GDT_APP_ID";
	public static final String MY_WALL_ID = "YOUR_GDT_WALL_ID";
	public static final String MY_INTERSTITIAL_ID = "YOUR_GDT_INTERSTITIAL_ID";
	public static final String MY_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
	public static final String MY_BANNER_ID = "YOUR_GDT_BANNER_ID";

	public static boolean canShowAd = true;
	public static boolean delayedShow = false;// 延时模式

	/**
	 * One hour: 60 × 60 × 1000 = 3,600,000 ms.
	 */
	public static final long DELAYED_SHOW_TIME_MILLIS = 60 * 60 * 1000; // 延时弹出的毫秒
}
