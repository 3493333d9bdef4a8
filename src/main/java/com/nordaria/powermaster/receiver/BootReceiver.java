package com.nordaria.powermaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.XjjApp;

/**
 * Starts the app's background work after a reboot. Its own component, so the "start at boot"
 * setting can enable and disable it.
 */
public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The empty check also guards the equals call below against a null action.
		if (context == null || intent == null
				|| TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		String action = intent.getAction();

		LogUtils.d(TAG, "action:" + action);

		// The same app-wide setup the splash screen runs: receivers, managers and the status
		// notification.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Only BOOT_COMPLETED triggers setup; any other action is logged and ignored.
			XjjApp.self().init();
		}
	}

}
