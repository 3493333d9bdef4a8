/*
 * Shows charging progress as a stage indicator above a stage description, both inflated from one
 * layout into this vertical, centred container. During setup the indicator gets four stage label
 * ids and three description ids, and the description view gets the same three descriptions.
 * setProgress then forwards the charge percent to the indicator and the charge stage to the
 * description view.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;

public class RichChargingStageView extends LinearLayout {

	private static final String TAG = "RichChargingStageView";

	/**
	 * Four stage labels against three descriptions; the indicator receives both arrays together.
	 */
	private static final int[] mStageIds = new int[] { R.string.charging_stage_num_1, R.string.charging_stage_num_2,
			R.string.charging_stage_num_3, R.string.charging_stage_num_4 };

	private static final int[] mDescIds = new int[] { R.string.charging_stage_desc_1, R.string.charging_stage_desc_2,
			R.string.charging_stage_desc_3 };

	private ChargingStageView mIndexView = null;
	private ChargingDescView mDescView = null;

	public RichChargingStageView(Context context) {
		this(context, null);
	}

	public RichChargingStageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RichChargingStageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.rich_charging_stage_layout, this);
		// The casts require these ids in the inflated layout to be a ChargingStageView and a
		// ChargingDescView.
		mIndexView = (ChargingStageView) findViewById(R.id.csv_charging_stage_index);
		mIndexView.setStages(mStageIds, mDescIds);
		mDescView = (ChargingDescView) findViewById(R.id.cdv_charging_stage_desc);
		mDescView.setDescs(mDescIds);
	}

	public void setProgress(float percent, BatteryChargeManager.ChargeStage status) {
		LogUtils.d(TAG, "setProgress:" + percent + ":" + status);

		// The null checks let setProgress return quietly if a view was not found.
		if (mIndexView != null) {
			mIndexView.setPercent(percent);
		}
		if (mDescView != null) {
			mDescView.setStage(status);
		}
	}
}
