/*
 * Routes the three night-mode alarm broadcasts to NightModeManager, with trigger, timer and cancel
 * each calling their own method.
 */
package com.nordaria.powermaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.intent.FilterAction;
import com.nordaria.powermaster.mgr.NightModeManager;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context, a null intent or an empty action is dropped before any work. Actions
		// other than the three night-mode ones fall through with only a log line.
		if (context == null || intent == null
				|| TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		String action = intent.getAction();

		LogUtils.d(TAG, "action:" + action);

		if (action.equals(FilterAction.ACTION_ALARM_NIGHT_MODE_TRIGGER)) {
			NightModeManager.get().triggerTimerAlarm();
		} else if (action.equals(FilterAction.ACTION_ALARM_NIGHT_MODE_TIMER)) {
			NightModeManager.get().doTimerAlarmJob();
		} else if (action.equals(FilterAction.ACTION_ALARM_NIGHT_MODE_CANCEL)) {
			NightModeManager.get().cancelTimerAlarm();
		}
	}

}
