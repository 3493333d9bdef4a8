/*
 * Handles taps on push notifications by opening the in-app page named by the intent's action URL
 * extra through IntentProxy.link.
 */
package com.nordaria.powermaster.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.intent.IntentProxy;

public class PushService extends Service{

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart a service with a null intent, so such starts are skipped.
		if (intent != null) {
			LogUtils.d("action url:" + intent.getStringExtra(PushConst.KEY_ACTION_URL));
			IntentProxy.link(getApplicationContext(), intent.getStringExtra(PushConst.KEY_ACTION_URL));
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
