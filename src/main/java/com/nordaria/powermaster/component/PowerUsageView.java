/*
 * Shows a short battery summary as two equal-width, white, centred text cells. Only the left cell
 * gets text, the remaining charge percent; the available-time cell is created but never filled.
 * Data arrives through updateBatteryStats, first from CacheData.batteryStats at construction and
 * later from UI_EVENT_BATTERY_CHANGED events. The constructor subscribes to those events by
 * calling onResume, and onPause unsubscribes, so the host should pair later onResume and onPause
 * calls to avoid double or lost subscriptions.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.data.CacheData;

/**
 * 用于展示电池概要使用信息
 */
public class PowerUsageView extends LinearLayout implements ImitateAction, EventConsumer {

	private static final String TAG = "PowerUsageView";

	/**
	 * Both text views are created once by their create methods and reused on later calls.
	 */
	private TextView mElectricityView = null;
	private TextView mAvailableTimeView = null;

	/**
	 * The latest battery snapshot; while it is null, refreshViews leaves both cells untouched.
	 */
	private BatteryInfo mBatteryInfo = null;

	public PowerUsageView(Context context) {
		this(context, null);
	}

	public PowerUsageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PowerUsageView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is accepted but not passed on, so only attrs reach LinearLayout.
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		// One params object serves both children: width 0 with weight 1 splits the row into two
		// equal halves.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		addView(createElectricityView(context), params);
		addView(createAvailableTimeView(context), params);

		// The cached stats fill the view at once, before the first event arrives; the subscription
		// follows so later changes update it.
		updateBatteryStats(CacheData.batteryStats);
		onResume();
	}

	private View createElectricityView(Context context) {
		if (mElectricityView == null) {
			mElectricityView = new TextView(context);
			mElectricityView.setTextColor(Color.WHITE);
			mElectricityView.setGravity(Gravity.CENTER);
		}
		return mElectricityView;
	}

	private View createAvailableTimeView(Context context) {
		if (mAvailableTimeView == null) {
			mAvailableTimeView = new TextView(context);
			mAvailableTimeView.setTextColor(Color.WHITE);
			mAvailableTimeView.setGravity(Gravity.CENTER);
		}
		return mAvailableTimeView;
	}

	public void setRatio(float ratio) {
	}

	public void updateBatteryStats(BatteryInfo batInfo) {
		this.mBatteryInfo = batInfo;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		refreshViews();
	}

	private void refreshViews() {
		if (mBatteryInfo != null) {
			if (mElectricityView != null) {
				mElectricityView.setText(getElectricityTxt(BatteryUtils.getPowerPercentFormat(mBatteryInfo)));
			} else {
				mElectricityView.setText("");
			}
			if (mAvailableTimeView != null) {

			}
		}

	}

	/**
	 * Builds "head\n" plus percent plus "%" in three sizes. For percent "85" and a head of length
	 * h, the head gets 15dp, characters h to h+2 ("85") get 20dp, and h+2 to h+3 ("%") gets 15dp.
	 */
	private Spannable getElectricityTxt(String percent) {
		String head = getResources().getString(R.string.power_usage_current_remaining) + "\n";
		String target = head + percent + "%";
		Spannable sp = new SpannableString(target);
		sp.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(15)), 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(20)), head.length(), head.length() + percent.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(ViewUtils.dp2px(15)), head.length() + percent.length(), target.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	public void onResume() {
		EventController.get().addEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
	}

	public void onPause() {
		EventController.get().removeEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	/**
	 * For this event msg.obj must be a non-null BatteryInfo, since toString is called on it; other
	 * what codes are ignored.
	 */
	public void handleEvent(Message msg) {
		switch (msg.what) {
		case EventType.UI_EVENT_BATTERY_CHANGED:
			BatteryInfo batInfo = (BatteryInfo) msg.obj;
			LogUtils.d(TAG, batInfo.toString());
			updateBatteryStats(batInfo);
			break;
		}
	}

}
