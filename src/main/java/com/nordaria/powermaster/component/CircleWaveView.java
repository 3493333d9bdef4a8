/*
 * Inflates a layout holding a wave view and a text view, starts the wave at once, and fills both
 * from CacheData.batteryStats. setBatteryStats pushes the battery percent into the wave and a
 * formatted percent string into the label. The host's resume, pause and destroy calls are
 * forwarded to the wave as resume, pause and stop.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nordaria.lib.component.XTextView;
import com.nordaria.lib.component.XWaveView;
import com.nordaria.lib.listener.ImitateAction;
import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.data.CacheData;

/**
 * Battery level shown as an animated wave plus a percent label, tied to the host's lifecycle
 * through ImitateAction.
 */
public class CircleWaveView extends FrameLayout implements ImitateAction {

	private static final String TAG = "CircleWaveView";

	private XWaveView mWaveView;
	private XTextView mTextView;
	private BatteryInfo mBatteryStats;

	public CircleWaveView(Context context) {
		this(context, null);
	}

	public CircleWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.circle_wave_layout,
				this);
		mWaveView = (XWaveView) findViewById(R.id.xwv_water);
		mTextView = (XTextView) findViewById(R.id.xtv_txt);
		// The wave starts as soon as the view is built, before any lifecycle call reaches it.
		mWaveView.start();
		setBatteryStats(CacheData.batteryStats);
	}

	public void setBatteryStats(BatteryInfo stats) {
		mBatteryStats = stats;
		refreshViews();
	}

	private void refreshViews() {
		// Null stats leave both views showing their previous values.
		if (mBatteryStats != null) {
			if (mWaveView != null) {
				mWaveView.setPercent(mBatteryStats.getPercent());
			}
			if (mTextView != null) {
				// The formatter's output gets a literal "%" appended here.
				mTextView.setText(BatteryUtils.getPowerPercentFormat(mBatteryStats) + "%");
			}
		}
	}

	@Override
	public void onResume() {
		if (mWaveView != null) {
			mWaveView.resume();
		}
	}

	@Override
	public void onPause() {
		if (mWaveView != null) {
			mWaveView.pause();
		}
	}

	/**
	 * Nothing to do on stop; the wave is paused in onPause and stopped in onDestroy.
	 */
	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		if (mWaveView != null) {
			mWaveView.stop();
		}
	}

}
