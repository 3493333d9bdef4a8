/*
 * Starts and stops the app's process-wide services. init sets up the library, links the event
 * sender to the event controller, adds nine manager singletons to the hub and starts it, registers
 * battery, screen and package broadcast receivers, reads the app's version, and refreshes online
 * config. exit undoes the library, receiver, event and manager steps. The static receiver and
 * filter fields are shared between registerReceivers and unregisterReceivers, and a flag stops a
 * second registration until unregisterReceivers clears it.
 */
package com.nordaria.powermaster.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.nordaria.lib.config.XjjLibGlobal;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventSender;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.LogFileManager;
import com.nordaria.lib.mgr.ManagerHub;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;
import com.nordaria.powermaster.battery.mgr.BatteryUsageManager;
import com.nordaria.powermaster.cpu.CpuInfoManager;
import com.nordaria.powermaster.cpu.CpuTempManager;
import com.nordaria.powermaster.mgr.ModeManager;
import com.nordaria.powermaster.mgr.NightModeManager;
import com.nordaria.powermaster.mgr.PushManager;
import com.nordaria.powermaster.receiver.ApkReceiver;
import com.nordaria.powermaster.receiver.BatteryReceiver;
import com.nordaria.powermaster.receiver.ScreenMonitorReceiver;

public class Global {

	public static final boolean DEBUG_FLAG = false;

	public static int versionCode;
	public static String versionName;

	/**
	 * 是否注册广播接收器
	 */
	private static boolean registerReceiver = false;

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// A null context ends init before any step runs, so no manager starts and versionCode and
		// versionName keep their defaults of 0 and null.
		if (context == null) {
			return;
		}
		// init lib
		XjjLibGlobal.init(context);
		XjjLibGlobal.setDev(false);
		// connect event sender
		EventSender.get().connect(EventController.get());
		// managers
		ManagerHub.get().addManager(BatteryChargeManager.get());
		// All nine managers are added before the single start() call below, in this order.
		ManagerHub.get().addManager(LocalApkManager.get());
		ManagerHub.get().addManager(ModeManager.get());
		ManagerHub.get().addManager(NightModeManager.get());
		ManagerHub.get().addManager(BatteryUsageManager.get());
		ManagerHub.get().addManager(LogFileManager.get());
		ManagerHub.get().addManager(PushManager.get());
		ManagerHub.get().addManager(CpuInfoManager.get());
		ManagerHub.get().addManager(CpuTempManager.get());
		ManagerHub.get().start();
		// broadcast receivers
		registerReceivers(context);
		// get versionCode
		PackageManager pm = context.getPackageManager();
		// The app looks up its own package with flags 0; on NameNotFoundException the trace is
		// printed and both version fields keep their earlier values.
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				versionName = pi.versionName;
				versionCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//update online config
		MobclickAgent.updateOnlineConfig(context);
	}

	/**
	 * 退出
	 */
	public static void exit(Context context) {
		// lib
		XjjLibGlobal.exit();
		// broadcast receivers
		unregisterReceivers(context);
		// disconnect event sender
		EventSender.get().connect(null);
		// stop managers
		ManagerHub.get().stop();
	}

	/**
	 * 注册广播接收器
	 */
	private static IntentFilter batteryFilter;
	private static BatteryReceiver batteryReceiver;
	private static IntentFilter screenFilter;
	private static ScreenMonitorReceiver screenReceiver;
	private static IntentFilter apkFilter;
	private static ApkReceiver apkReceiver;

	private static void registerReceivers(Context context) {
		// Repeated init calls register each receiver only once; the flag is reset only in
		// unregisterReceivers.
		if (!registerReceiver) {
			registerReceiver = true;

			// battery
			if (batteryFilter == null) {
				// Filters and receivers are created lazily and kept in static fields, so
				// unregisterReceivers can pass the same receiver instances back to the context.
				batteryFilter = new IntentFilter();
				batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
				batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
				batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
				batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			}
			if (batteryReceiver == null) {
				batteryReceiver = new BatteryReceiver();
			}
			if (context != null) {
				context.registerReceiver(batteryReceiver, batteryFilter);
			}

			// screen on or off
			if (screenFilter == null) {
				screenFilter = new IntentFilter();
				screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
				screenFilter.addAction(Intent.ACTION_SCREEN_ON);
				// Integer.MAX_VALUE is the highest priority an IntentFilter can be given.
				screenFilter.setPriority(Integer.MAX_VALUE);
			}
			if (screenReceiver == null) {
				screenReceiver = new ScreenMonitorReceiver();
			}
			if (context != null) {
				context.registerReceiver(screenReceiver, screenFilter);
			}

			// packages
			if (apkFilter == null) {
				apkFilter = new IntentFilter();
				apkFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				apkFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				apkFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
				// Package broadcasts carry a package: data URI, so without this scheme the filter
				// would match none of the three actions.
				apkFilter.addDataScheme("package");
			}
			if (apkReceiver == null) {
				apkReceiver = new ApkReceiver();
			}
			if (context != null) {
				context.registerReceiver(apkReceiver, apkFilter);
			}
		}
	}

	/**
	 * 逆注册广播接收器
	 */
	private static void unregisterReceivers(Context context) {
		// battery
		registerReceiver = false;
		// Each receiver is unregistered only if it exists. The receiver and its filter are then
		// nulled, so the next registerReceivers builds fresh instances.
		if (context != null && batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
		}
		batteryFilter = null;
		batteryReceiver = null;
		// screen on or off
		if (context != null && screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
		}
		screenFilter = null;
		screenReceiver = null;
		// packages
		if (context != null && apkReceiver != null) {
			context.unregisterReceiver(apkReceiver);
		}
		apkFilter = null;
		apkReceiver = null;
	}

}
