/*
 * Builds and refreshes the ongoing battery-status notification from CacheData.batteryStats. The
 * Push constructor calls buildNotification, which creates the Notification once and fills it
 * through buildContentIntent and buildContentView. Later, update re-runs both on that same object,
 * so the text and the tap target follow the current charging state. The fields below cache what
 * was built, so later calls reuse one Notification and one RemoteViews.
 */
package com.nordaria.powermaster.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;
import com.nordaria.powermaster.battery.mgr.BatteryUsageManager;
import com.nordaria.powermaster.data.CacheData;
import com.nordaria.powermaster.data.XjjConst;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;

/**
 * 
 * 电池状态推送消息
 */
public class BatteryStatusPush extends Push {
	
	/**
	 * These are set while the Push constructor runs buildNotification, before this class's
	 * constructor body. They have no initializers, so those values are not reset when the
	 * superclass constructor returns.
	 */
	private Notification mNotification;
	
	private RemoteViews mContentView;
	
	private PendingIntent mContentIntent;

	public BatteryStatusPush(int id) {
		super(id);
	}

	@Override
	protected RemoteViews buildContentView() {
		// The RemoteViews is created once and then reused, so each call must set the icon, time
		// and percent views again.
		if (mContentView == null) {
			mContentView = new RemoteViews(XjjApp.self().getPackageName(),
	                R.layout.remote_views_battery_status);
		}
		
		mContentView.setImageViewResource(R.id.iv_remote_views_icon, R.drawable.ic_launcher);
		
        // 充电时显示剩余充电时间，否则显示剩余使用时间
        if (BatteryUtils.isPlugged(CacheData.batteryStats)) {
        	long time = BatteryChargeManager.get().getRemainChargingTime(CacheData.batteryStats);
        	String timeStr;
        	
        	// A remaining charge time of zero or less shows the charge-full text and hides the
        	// time tag.
        	if (time > 0) {
        		timeStr = TimeUtils.getSimpleTimeFormat(time, TimeUtils.TIME_FORMAT_MINUTE_LEVEL);
        		mContentView.setViewVisibility(R.id.tv_remote_views_battery_time_tag, View.VISIBLE);
        		mContentView.setTextViewText(R.id.tv_remote_views_battery_time_tag, ResourceUtils.getString(R.string.push_battery_status_charge_time_tag));
        	} else {
        		timeStr = ResourceUtils.getString(R.string.push_battery_status_charge_full);
        		mContentView.setViewVisibility(R.id.tv_remote_views_battery_time_tag, View.GONE);
        	}
        	
        	mContentView.setTextViewText(R.id.tv_remote_views_battery_time, timeStr);
        } else {
        	long time = BatteryUsageManager.get().getRemainUsageTime(CacheData.batteryStats);
        	String timeStr;
        	
        	// A usage time at or below XjjConst.BATTERY_LOW_USAGE_TIME shows the running-out text
        	// instead of a time, and the tag is hidden.
        	if (time > XjjConst.BATTERY_LOW_USAGE_TIME) {
        		timeStr = TimeUtils.getSimpleTimeFormat(time, TimeUtils.TIME_FORMAT_MINUTE_LEVEL);
        		mContentView.setViewVisibility(R.id.tv_remote_views_battery_time_tag, View.VISIBLE);
        		mContentView.setTextViewText(R.id.tv_remote_views_battery_time_tag, ResourceUtils.getString(R.string.push_battery_status_usage_time_tag));
        	} else {
        		timeStr = ResourceUtils.getString(R.string.push_battery_status_running_out);
        		mContentView.setViewVisibility(R.id.tv_remote_views_battery_time_tag, View.GONE);
        	}
            
        	mContentView.setTextViewText(R.id.tv_remote_views_battery_time, timeStr);
        }
        
        mContentView.setTextViewText(R.id.tv_remote_views_battery_percent_tag, ResourceUtils.getString(R.string.push_battery_status_power_percent_tag));
        mContentView.setTextViewText(R.id.tv_remote_views_battery_percent, BatteryUtils.getPowerPercentFormat(CacheData.batteryStats) + "%");
		
        return mContentView;
	}

	@Override
	protected PendingIntent buildContentIntent() {
		// set action
		Intent intent = new Intent(XjjApp.self().getApplicationContext(),
				PushService.class);
		// A tap starts PushService, which links to the home page on the charge tab while plugged
		// in and on the save tab otherwise. The tab is fixed when this intent is built, so it only
		// changes after update runs.
		if (BatteryUtils.isPlugged(CacheData.batteryStats)) {
			intent.putExtra(PushConst.KEY_ACTION_URL, IntentProxy.createUrl(
					IntentProxy.XJJ_INNER_SCHEME,
					new QueryParams(IntentProxy.PAGE_HOME).putParam(
							MainTabActivity.KEY_TAB_INDEX,
							MainTabActivity.TabType.CHARGE_TAB.ordinal())));
		} else {
			intent.putExtra(PushConst.KEY_ACTION_URL, IntentProxy.createUrl(
					IntentProxy.XJJ_INNER_SCHEME,
					new QueryParams(IntentProxy.PAGE_HOME).putParam(
							MainTabActivity.KEY_TAB_INDEX,
							MainTabActivity.TabType.SAVE_TAB.ordinal())));
		}
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call and
		// replaces its action URL extra.
		return PendingIntent.getService(
				XjjApp.self().getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected PendingIntent buildDeleteIntent() {
		return null;
	}

	@Override
	public Notification buildNotification() {
		if (mNotification == null) {
			mNotification = new Notification();
	        mNotification.icon = R.drawable.ic_launcher;
	        mNotification.when = System.currentTimeMillis();
	        // The foreground-service, no-clear and ongoing flags keep the user from clearing the
	        // notification.
	        mNotification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	        
	        // The priority field exists only from Jelly Bean (API 16) onward, so older devices
	        // skip it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        	mNotification.priority = Notification.PRIORITY_MAX;
	        }
	        
	        mContentIntent = buildContentIntent();
	        if (mContentIntent != null) {
	        	mNotification.contentIntent = mContentIntent;
	        }
	        
	        mContentView = buildContentView();
	        if (mContentView != null) {
	        	mNotification.contentView = mContentView;
	        }
		}
		
        return mNotification;
	}

	@Override
	public void update() {
		// This does nothing until buildNotification has run. After that it swaps the refreshed
		// view and intent into the same Notification, which shows the change only once it is
		// posted again.
		if (mNotification != null) {
			mNotification.contentView = buildContentView();
			mNotification.contentIntent = buildContentIntent();
		}
	}

}
