/*
 * Reads and changes device settings (Wi-Fi, mobile data, ringer and vibration, GPS, Bluetooth,
 * airplane mode, screen timeout and brightness, auto-rotation and master sync), mostly as static
 * getter and setter pairs that map a system value onto a small enum or a raw int. Getters ask a
 * system service or read Settings.System or Settings.Global through the context's ContentResolver,
 * and setters write back the same way. Several pairs branch on the SDK level, so below and from
 * API 16 or 17 they touch different stores or flags. No state is kept between calls, and most
 * failures are printed or swallowed so a default comes back.
 */
package com.nordaria.lib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingUtils {

	private static final String TAG = "SettingUtils";
	/**
	 * Denominator that turns a 0 to 255 progress into a window brightness ratio: 255 gives 1.0 and
	 * 51 gives 0.2.
	 */
	private static final int SCREEN_BRIGHTNESS_MAX_VALUE = 255;

	public enum WifiState {
		OFF, AVAILABLE, CONNECTED
	}

	/**
	 * OFF when there is no manager or Wi-Fi is disabled. Otherwise a nonzero IP address on the
	 * current connection means CONNECTED, and a zero address or missing connection info means
	 * AVAILABLE.
	 */
	public static WifiState getWifiState(Context context) {
		WifiState result = WifiState.OFF;
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null && wifiMgr.isWifiEnabled()) {

			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
			result = ipAddress != 0 ? WifiState.CONNECTED : WifiState.AVAILABLE;
		}
		return result;
	}

	/**
	 * Only asks the manager to switch. The boolean that setWifiEnabled returns is dropped, so the
	 * caller cannot tell whether the request was accepted.
	 */
	public static void setWifiState(Context context, boolean isOn) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			wifiMgr.setWifiEnabled(isOn);
		}
	}

	public enum MobileDataState {
		OFF, ON
	}

	/**
	 * Connecting and suspended count as ON along with connected, so only the remaining data states
	 * give OFF.
	 */
	public static MobileDataState getMobileDataState(Context context) {
		MobileDataState result = MobileDataState.OFF;
		TelephonyManager teleManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int state = teleManager.getDataState();
		if (state == TelephonyManager.DATA_CONNECTED
				|| state == TelephonyManager.DATA_CONNECTING
				|| state == TelephonyManager.DATA_SUSPENDED){
			result = MobileDataState.ON;
		}
		return result;
	}

	public static void setMobileDataState(Context context,
			MobileDataState state) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Calls the hidden setMobileDataEnabled of the connectivity service through reflection
		try {
			// The field and the method are looked up on the runtime classes of the manager and of
			// its mService object. Any failure along this chain is printed and swallowed, so the
			// method returns normally whether or not the state changed.
			Field iConMgrField = Class.forName(conMgr.getClass().getName())
					.getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			Object iConMgr = iConMgrField.get(conMgr);
			Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			
			Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			// The boolean goes in a one-element argument array that matches the single boolean
			// parameter.
			setMobileDataEnabledMethod.invoke(iConMgr, new Object[]{state == MobileDataState.ON});
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	//Ringtone state
	public enum RingToneState {
		SLIENT, NORMAL
	}

	/**
	 * Only RINGER_MODE_SILENT maps to SLIENT, so vibrate mode reports NORMAL. The initial value is
	 * always overwritten.
	 */
	public static RingToneState getRingToneState(Context context) {
		RingToneState result = RingToneState.SLIENT;
		AudioManager audMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int mode = audMgr.getRingerMode();
		result = mode == AudioManager.RINGER_MODE_SILENT ? RingToneState.SLIENT
				: RingToneState.NORMAL;
		return result;
	}

	/**
	 * Any state other than NORMAL, null included, sets silent mode. Vibrate mode is never chosen
	 * here; setVibrateState handles that.
	 */
	public static void setRingToneState(Context context, RingToneState newState) {
		AudioManager audMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (newState == RingToneState.NORMAL) {
			audMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else {
			audMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	
	//Vibrate state
	public enum VibrateState {
		OFF, SLIENT, CALL, ALWAYS
	}
	
	/**
	 * Settings.System key read only below API 16. When it is absent the read defaults to 1, which
	 * means vibrate in silent.
	 */
	public static String VIBRATE_IN_SILENT = "vibrate_in_silent";

	@SuppressWarnings("deprecation")
	public static VibrateState getVibrateState(Context context) {
		AudioManager audMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		VibrateState result = VibrateState.SLIENT;
		// Below API 16 two flags are combined: silent flag 1 with ringer vibrate ON gives ALWAYS,
		// ringer ON alone gives CALL, the silent flag alone gives SLIENT, and neither gives OFF.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			boolean vibeInSilent = Settings.System.getInt(
					context.getContentResolver(), SettingUtils.VIBRATE_IN_SILENT, 1) == 1;
			boolean vibeInCall = audMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
			result = vibeInSilent && vibeInCall ? VibrateState.ALWAYS :
								 vibeInCall ? VibrateState.CALL :
								 vibeInSilent ? VibrateState.SLIENT :
							 	 VibrateState.OFF;
		} else {
			// From API 16 only two results are possible: vibrate ringer mode gives ALWAYS and
			// every other mode gives OFF, so CALL and SLIENT never come back.
			int mode = audMgr.getRingerMode();
			result = mode == AudioManager.RINGER_MODE_VIBRATE ? VibrateState.ALWAYS :
								   				   VibrateState.OFF;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static void setVibrateState(Context context, VibrateState newState) {
		AudioManager audMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The ringer mode is read before the switch. Below API 16 turning vibration on keeps a
		// silent phone quiet (vibrate) and otherwise restores normal ringing; from 16 on, vibration
		// is the vibrate ringer mode, as getVibrateState reads it.
		int mode = audMgr.getRingerMode();
		boolean byRinger = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		switch (newState) {
		// OFF and SLIENT behave the same here: both clear the vibrate settings; from API 16 on they
		// also leave the vibrate ringer mode for normal ringing.
		case OFF:
		case SLIENT:
			if (byRinger && mode == AudioManager.RINGER_MODE_VIBRATE) {
				audMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			audMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_OFF);
			audMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					AudioManager.VIBRATE_SETTING_OFF);
			break;
		// CALL and ALWAYS take identical steps, so both produce the same settings.
		case CALL:
		case ALWAYS:
			// Below API 16 on a phone that is not silent, this picks normal mode, so a phone in
			// vibrate mode is moved to normal ringing before the vibrate flags are set.
			if(byRinger || mode == AudioManager.RINGER_MODE_SILENT){
				audMgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} else {
				audMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			audMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ON);
			audMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					AudioManager.VIBRATE_SETTING_ON);
			break;
		}
	}
	
	//Gps state
	public enum GpsState {
		OFF, ON
	}

	/**
	 * A SecurityException from the provider query is swallowed and reported as OFF.
	 */
	public static GpsState getGpsState(Context context) {
		GpsState result = GpsState.OFF;
		LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try{
			boolean isEnabled = systemService.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(isEnabled){
				result = GpsState.ON;
			}
		}catch(SecurityException e){
		}
		return result;
	}

	/**
	 * newState is not read; the method only opens the location settings screen. A context that is
	 * not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void setGpsState(Context context, GpsState newState) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if(!(context instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public enum BluetoothState {
		NONE, OFF, ON
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static BluetoothState getBluetoothState(Context context) {
		BluetoothAdapter btAdapter = null;
		// From API 18 the adapter comes from BluetoothManager, and before that from the default
		// adapter. A null adapter gives NONE. Any state other than STATE_ON, including the
		// turning-on and turning-off transitions, gives OFF.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
			BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}else{
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		if(btAdapter != null){
			return btAdapter.getState() == BluetoothAdapter.STATE_ON ?
					BluetoothState.ON : BluetoothState.OFF;
		}else{
			return BluetoothState.NONE;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void setBluetoothState(Context context, BluetoothState newState) {
		BluetoothAdapter btAdapter = null;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
			BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}else{
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		if(btAdapter != null){
			// With a null adapter nothing happens, and NONE does nothing. The results of enable
			// and disable are dropped.
			switch(newState){
			case NONE:
				break;
			case OFF:
				btAdapter.disable();
				break;
			case ON:
				btAdapter.enable();
				break;
			}
		}
	}
	
	public enum FlightState {
		OFF, ON
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static FlightState getFlightState(Context context) {
		int state = 0;
		// Below API 17 Settings.System is read with a default of 0. From API 17 Settings.Global is
		// read with no default, so a missing value prints the exception and leaves 0. Only a
		// stored 1 gives ON.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
		    state = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		}else{
			try {
				state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		return state == 1 ? FlightState.ON : FlightState.OFF;
	}

	public static void setFlightState(Context context, FlightState newState) {
		try {
			// Writes 1 or 0 to the same store that getFlightState reads for this SDK level, then
			// broadcasts the airplane-mode action with a boolean "state" extra. If the write
			// throws a SecurityException, the broadcast is skipped, and the exception is printed
			// and swallowed.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
				Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, newState == FlightState.ON ? 1 : 0);
			}else{
				Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, newState == FlightState.ON ? 1 : 0);
			}
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			intent.putExtra("state", newState == FlightState.ON); 
			context.sendBroadcast(intent);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	public static enum ScreenTimeoutState{};
	
	public static int getScreenTimeout(Context context){
		int timeout = -1;
		try {
			// Returns -1 when the setting is missing. For this key the value is in milliseconds.
			timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return timeout;
	}
	
	public static void setScreenTimeout(Context context, int timeout){
		try {
			// The value is written as given, with no range check.
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public static float getScreenBrightnessRatio(int progress) {
		// Plain division with no clamping: 51 gives 0.2, and values outside 0 to 255 give ratios
		// outside 0 to 1.
		return (progress * 1.0f / (SCREEN_BRIGHTNESS_MAX_VALUE * 1.0f));
	}

	public static int getScreenBrightness(Context context) {
		int result = 0;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			// The result stays 0 when the setting is missing.
			result = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null activity does nothing. A negative progress switches the system to automatic
	 * brightness and leaves the window alone. Any other progress switches the system mode to
	 * manual and then sets only this window's brightness ratio, so both branches change the
	 * system-wide mode.
	 */
	public static void setLocalBrightness(Activity activity, int progress) {
		if (activity != null) {
			if(progress < 0){
				startAutoBrightness(activity);
			}else{
				stopAutoBrightness(activity);
				// The attributes are read, changed and passed back, because setAttributes is what
				// applies the new brightness to the window.
				WindowManager.LayoutParams params = activity.getWindow()
						.getAttributes();
				params.screenBrightness = getScreenBrightnessRatio(progress);
				activity.getWindow().setAttributes(params);
			}
			
		}
	}
	
	public static boolean isAutoBrightness(Context context){
		boolean result = false;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			int mode = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			// False both when the mode is manual and when the setting is missing.
			result = mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//The mode can be 0 closed auto brightness & 1 opened auto brightness
	public static void startAutoBrightness(Context context){
		Settings.System.putInt(context.getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS_MODE, 
	                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}
	
	public static void stopAutoBrightness(Context context){
		Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	
	/**
	 * A null context or a negative progress does nothing. Unlike setLocalBrightness, a negative
	 * value does not turn on auto mode. Otherwise the mode goes to manual first and then the raw
	 * progress is stored with no 255 cap.
	 */
	public static void setGlobalBrightness(Context context, int progress) {
		if(context != null && progress >= 0){
			stopAutoBrightness(context);
			Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);   
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
			// Tells content observers registered on the brightness URI that the value changed.
			context.getContentResolver().notifyChange(uri, null);
		}
	}
	
	public enum RotationState {
		OFF,ON
	}
	
	public static RotationState getRotationState(Context context){
		int enable = 0;
		try {
			enable = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		// A missing setting leaves 0, and only a stored 1 counts as ON.
		return enable == 1 ? RotationState.ON : RotationState.OFF;
	}
	
	public static void setRotationState(Context context, RotationState state){
		Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);  
		// Writes 1 or 0 and then notifies observers of the rotation URI, in the same way as
		// setGlobalBrightness.
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, state==RotationState.ON ? 1:0);
		context.getContentResolver().notifyChange(uri, null);
	}
	
	public enum SyncState {
		OFF,ON
	}

	public static SyncState getSyncState(){
		// Uses ContentResolver's static master sync flag, so this pair needs no context.
		return ContentResolver.getMasterSyncAutomatically()?SyncState.ON:SyncState.OFF;
	}
	
	public static void setSyncState(SyncState state){
		ContentResolver.setMasterSyncAutomatically(state==SyncState.ON);
	}
}
