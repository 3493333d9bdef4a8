/*
 * Edits two screen brightness settings kept in the dialog's shared DialogInfo: arg0 is a Boolean
 * auto-brightness flag and arg1 an Integer brightness level. The switch and the seek bar write
 * their changes straight back into mDialogInfo, so the caller reads the result from that same
 * object. While auto brightness is on, the seek bar is hidden. onRefreshView pushes the stored
 * values into the controls.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.component.XSwitchButton.OnSwitchButtonListener;
import com.nordaria.lib.component.XSwitchButton.SWITCH_BTN;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;

/**
 * 屏幕亮度Dialog
 */
public class ScreenBrightnessDialog extends ButtonCustomDialog {

	private static final String TAG = "ScreenBrightnessDialog";

	private XSwitchButton mSwitchBtn;
	private SeekBar mBrightnessSb;

	public ScreenBrightnessDialog(Context context) {
		this(context, R.style.Theme_XjjApp_CustomDialog);
	}

	public ScreenBrightnessDialog(Context context, int theme) {
		this(context, theme, null);
	}

	public ScreenBrightnessDialog(Context context, int theme, DialogInfo dInfo) {
		this(context, theme, dInfo, null);
	}

	public ScreenBrightnessDialog(Context context, int theme, DialogInfo dInfo, OnDialogListener listener) {
		super(context, theme, dInfo, listener);
		initViews(context);
	}

	private void initViews(Context context) {
		attachContentView(R.layout.dialog_screen_brightness_custom_content);
		mSwitchBtn = (XSwitchButton) findViewById(R.id.xsb_dialog_screen_brightness_auto_status);
		mSwitchBtn.setOnSwitchButtonListener(mOnSwitchButtonListener);

		mBrightnessSb = (SeekBar) findViewById(R.id.sb_dialog_screen_brightness);
		// Progress 0..253 plus the offset of 2 maps to stored levels 2..255.
		mBrightnessSb.setMax(253);
		mBrightnessSb.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		// This runs after the listeners are attached, so a progress change writes back (arg1 - 2)
		// + 2; an in-range stored value such as 130 becomes progress 128 and returns as 130.
		onRefreshView(mDialogInfo);

		// Back and touches outside the dialog both close it.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onRefreshView(DialogInfo dInfo) {
		LogUtils.d(TAG, "onRefreshView");
		if (dInfo != null) {
			boolean autoSwitch = false;
			// A missing or non-Boolean arg0 is treated as manual brightness.
			if (dInfo.arg0 instanceof Boolean) {
				autoSwitch = (Boolean) dInfo.arg0;
			}
			LogUtils.d(TAG, "auto:" + autoSwitch);
			if (autoSwitch) {
				if (mSwitchBtn != null) {
					mSwitchBtn.setState(SWITCH_BTN.ON);
				}
				if (mBrightnessSb != null) {
					mBrightnessSb.setVisibility(View.GONE);
				}
			} else {
				if (mSwitchBtn != null) {
					mSwitchBtn.setState(SWITCH_BTN.OFF);
				}
				if (mBrightnessSb != null) {
					mBrightnessSb.setVisibility(View.VISIBLE);
				}
			}
			// A non-Integer arg1 leaves the seek bar at its current progress.
			if (mBrightnessSb != null && dInfo.arg1 instanceof Integer) {
				// stored brightness is offset by 2 from the seek bar progress
				LogUtils.d(TAG, "setProgress:" + ((Integer) dInfo.arg1 - 2));
				mBrightnessSb.setProgress((Integer) dInfo.arg1 - 2);
			}
		}
	}

	private OnSwitchButtonListener mOnSwitchButtonListener = new OnSwitchButtonListener() {

		@Override
		public void onSwitchButtonClick(View v, SWITCH_BTN switchBtn) {
			LogUtils.d(TAG, "onSwitchButtonClick:" + switchBtn);
			// With no DialogInfo, the click changes neither the stored flag nor the seek bar's
			// visibility.
			if (mBrightnessSb != null && mDialogInfo != null) {
				if (switchBtn == SWITCH_BTN.ON) {
					mBrightnessSb.setVisibility(View.GONE);
					mDialogInfo.arg0 = true;
				} else {
					mBrightnessSb.setVisibility(View.VISIBLE);
					mDialogInfo.arg0 = false;
				}
			}

		}
	};

	private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mDialogInfo != null) {
				// Adds the offset back: progress 0 is stored as 2 and progress 253 as 255.
				mDialogInfo.arg1 = progress + 2;
			}
		}
	};
}
