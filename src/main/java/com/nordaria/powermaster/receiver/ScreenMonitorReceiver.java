/*
 * Reacts to screen on and off broadcasts by recording the screen state in DeviceStatusManager and
 * then running optional jobs chosen by saved settings. On screen off it may run the auto kill and
 * call CpuInfoManager.apply; on screen on it may call recover. Boot-completed and user-present
 * actions are accepted but do nothing.
 */
package com.nordaria.powermaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.cpu.CpuInfoManager;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.AutoKillManager;
import com.nordaria.powermaster.mgr.DeviceStatusManager;
import com.nordaria.powermaster.mgr.SettingManager;

public class ScreenMonitorReceiver extends BroadcastReceiver {
	private static final String TAG = "ScreenMonitorReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or an empty action is ignored.
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		String action = intent.getAction();

		LogUtils.d(TAG, "action:" + action);

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			DeviceStatusManager.get().setStatus(
					DeviceStatusManager.STATUS_TYPE.SCREEN_ON, false);
			
			// Both settings default to false, so nothing beyond the state change happens until
			// they are stored as true.
			if (SettingManager.get().getBoolean(
					SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, false)) {
				AutoKillManager.get().kill(true);
			}
			
			if (SettingManager.get().getBoolean(
					SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, false)) {
				CpuInfoManager.get().apply();
			}
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			// Only the CPU recover step runs here; the auto kill has no screen-on counterpart.
			DeviceStatusManager.get().setStatus(
					DeviceStatusManager.STATUS_TYPE.SCREEN_ON, true);
			
			if (SettingManager.get().getBoolean(
					SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, false)) {
				CpuInfoManager.get().recover();
			}
		}
	}

}
