/*
 * Exposes the device model and Android release string from android.os.Build.
 */
package com.nordaria.lib.utils;

public class DeviceUtils {
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	
	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

}
