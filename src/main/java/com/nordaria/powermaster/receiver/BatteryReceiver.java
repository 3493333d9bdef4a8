/*
 * Turns battery broadcasts into cached battery info, a battery-status push and a UI event. Every
 * broadcast reads the battery extras into a new BatteryInfo, but only BATTERY_CHANGED stores it.
 * Each broadcast then asks PushManager for the status push and posts a message carrying the cached
 * info to EventSender.
 */
package com.nordaria.powermaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Message;

import com.nordaria.lib.event.EventSender;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.data.CacheData;
import com.nordaria.powermaster.mgr.PushManager;
import com.nordaria.powermaster.push.PushConst;

public class BatteryReceiver extends BroadcastReceiver {
	private static final String TAG = "BatteryReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // Missing integer extras fall back to -1, presence to false and technology to null.
        BatteryInfo info = new BatteryInfo();
        info.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
        info.setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        info.setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
        info.setHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
        info.setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
        info.setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
        info.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        info.setPresent(intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
        info.setTechnology(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
        info.setIconSmall(intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1));
        
        // The cache must be updated before the push is sent, because the notification reads
        // CacheData.batteryStats. Only BATTERY_CHANGED carries the battery extras; the other
        // actions keep the cached info and post it with their event.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            CacheData.batteryStats = info;
        }
        
        // The push is requested on every battery broadcast, including low, okay and power connect
        // or disconnect, not only BATTERY_CHANGED.
        PushManager.get().send(PushConst.BATTERY_STATUS_REPORT_ID);
        
        String action = intent.getAction();
        Message msg = Message.obtain();
        // UI_EVENT_NONE stays for any action not matched below. The message is still sent, with
        // the cached info as its object.
        msg.what = EventType.UI_EVENT_NONE;
        msg.obj = CacheData.batteryStats;
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        	msg.what = EventType.UI_EVENT_BATTERY_CHANGED;
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
        	msg.what = EventType.UI_EVENT_BATTERY_OKAY;
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
        	msg.what = EventType.UI_EVENT_BATTERY_LOW;
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
        	msg.what = EventType.UI_EVENT_POWER_CONNECTED;
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
        	msg.what = EventType.UI_EVENT_POWER_DISCONNECTED;
        } else {
        	LogUtils.d(TAG, "UNKNOWN");
        }
        
        EventSender.get().sendMessage(msg);
	}

}
