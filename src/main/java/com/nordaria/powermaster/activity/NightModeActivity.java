/*
 * Lets the user turn night mode on or off and choose its start and end times with two 24-hour
 * pickers. initData loads the switch state and the four time values from SettingManager, falls
 * back to the XjjConst defaults, and then attaches the picker listeners. Each time change goes
 * through updateTimeZone, which shows the range and writes all four values back to SettingManager.
 * Turning the switch on depends on root: the setting is stored at once, and receiveMessage turns
 * it off again if the root check reports failure. Leaving the screen in onPause asks
 * NightModeManager to update its start and end alarms.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.component.picker.TimePicker;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.data.XjjConst;
import com.nordaria.powermaster.mgr.NightModeManager;
import com.nordaria.powermaster.mgr.SettingManager;

public class NightModeActivity extends BaseActivity implements ActionBarFactory {

    private static final String TAG = "NightModeActivity";

    private ActionBarView mActionBar;

    private TextView mTimeZoneTv;
    private TimePicker mStartTimePicker;
    private TimePicker mEndTimePicker;

    private XSwitchButton mSwitchBtn;

    /**
     * These hold the current start and end times; the picker listener and initData write them, and
     * updateTimeZone saves them.
     */
    private int mStartHour;
    private int mStartMin;

    private int mEndHour;
    private int mEndMin;


    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            // One listener serves both pickers, so the view passed in decides which pair of fields
            // changes.
            if (view == mStartTimePicker) {
                mStartHour = hourOfDay;
                mStartMin = minute;

                updateTimeZone();
            } else if (view == mEndTimePicker) {
                mEndHour = hourOfDay;
                mEndMin = minute;

                updateTimeZone();
            }
        }
    };

    private XSwitchButton.OnSwitchButtonListener mSwitchButtonListener = new XSwitchButton.OnSwitchButtonListener() {
        @Override
        public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN state) {
            // KEY_ENABLE_ROOT defaults to true. When it is false, the switch goes back to OFF and
            // night mode stays disabled.
            if (state == XSwitchButton.SWITCH_BTN.ON) {
                boolean enable = SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, true);
                if (enable) {
                    // Night mode is stored as enabled before the root result arrives, and
                    // receiveMessage undoes this on failure.
                    checkRootIfPrompt();
                    SettingManager.get().setBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, true);
                } else {
                    // Only the view passed to the callback is reset, and only when it really is an
                    // XSwitchButton.
                    if (view instanceof XSwitchButton) {
                        ((XSwitchButton) view).setState(XSwitchButton.SWITCH_BTN.OFF);
                    }
                    Toast.makeText(getApplicationContext(), R.string.root_info_deny_by_user, Toast.LENGTH_SHORT).show();
                }

            } else {
                // Turning the switch off only clears the setting; the alarms are updated later in
                // onPause.
                SettingManager.get().setBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must follow initViews because it sets the switch and the pickers that initViews
        // looks up.
        setContentView(R.layout.activity_night_mode);
        initViews();
        initData();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mTimeZoneTv = (TextView) findViewById(R.id.tv_night_mode_switch_time);
        mStartTimePicker = (TimePicker) findViewById(R.id.xtp_night_mode_start_time_picker);
        mStartTimePicker.setIs24HourView(true);
        // Blocking descendant focus stops the picker's inner child views from taking focus.
        mStartTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        mEndTimePicker = (TimePicker) findViewById(R.id.xtp_night_mode_end_time_picker);
        mEndTimePicker.setIs24HourView(true);
        mEndTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);


        mSwitchBtn = (XSwitchButton) findViewById(R.id.xsb_night_mode_switch_state);
        mSwitchBtn.setOnSwitchButtonListener(mSwitchButtonListener);


    }


    private void initData() {


        boolean enable = SettingManager.get().getBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, false);
        if (enable) {
            mSwitchBtn.setState(XSwitchButton.SWITCH_BTN.ON);
        } else {
            mSwitchBtn.setState(XSwitchButton.SWITCH_BTN.OFF);
        }

        Object[] objs = SettingManager.get().getMultipleValues(SettingField.KEY_NIGHT_MODE_START_AND_END_TIME_ZONE);

        // The stored value is used only when it is a String array of exactly four entries: start
        // hour, start minute, end hour and end minute.
        if (objs != null && objs.length == 4 && objs instanceof String[]) {
            try {
                // If any entry fails to parse, for example a non-numeric "ab", all four values
                // fall back to defaults, not just the bad one.
                mStartHour = Integer.valueOf((String) objs[0]);
                mStartMin = Integer.valueOf((String) objs[1]);
                mEndHour = Integer.valueOf((String) objs[2]);
                mEndMin = Integer.valueOf((String) objs[3]);
            } catch (NumberFormatException e) {
                // 解析异常使用默认值
                mStartHour = XjjConst.DEFAULT_NIGHT_MODE_START_TIME_HOUR;
                mStartMin = XjjConst.DEFAULT_NIGHT_MODE_START_TIME_MINUTE;
                mEndHour = XjjConst.DEFAULT_NIGHT_MODE_END_TIME_HOUR;
                mEndMin = XjjConst.DEFAULT_NIGHT_MODE_END_TIME_MINUTE;
                LogUtils.d(TAG, "use default values");
            }
        } else {
            // 使用默认值
            mStartHour = XjjConst.DEFAULT_NIGHT_MODE_START_TIME_HOUR;
            // When nothing usable is stored, the defaults are written back right away so the next
            // read finds them.
            mStartMin = XjjConst.DEFAULT_NIGHT_MODE_START_TIME_MINUTE;
            mEndHour = XjjConst.DEFAULT_NIGHT_MODE_END_TIME_HOUR;
            mEndMin = XjjConst.DEFAULT_NIGHT_MODE_END_TIME_MINUTE;

            SettingManager.get().setMultipleValues(SettingField.KEY_NIGHT_MODE_START_AND_END_TIME_ZONE, mStartHour, mStartMin, mEndHour, mEndMin);

        }

        // Shows the loaded range and saves it again, which also stores the defaults chosen after a
        // parse failure.
        updateTimeZone();
        LogUtils.d(TAG, mStartHour + ":" + mStartMin + "-" + mEndHour + "|" + mEndMin);


        // The listeners are attached only after the first hour and minute are set, so those set
        // calls cannot reach onTimeChanged through this listener.
        if (mStartTimePicker != null) {
            mStartTimePicker.setCurrentHour(mStartHour);
            mStartTimePicker.setCurrentMinute(mStartMin);
            mStartTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        }
        if (mEndTimePicker != null) {
            mEndTimePicker.setCurrentHour(mEndHour);
            mEndTimePicker.setCurrentMinute(mEndMin);
            mEndTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        }
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView tv = new TextView(getApplicationContext());
        tv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        tv.setText(R.string.night_mode_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public View createRightAction() {
        // There is no right action, and the center and right sizes are empty arrays.
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return new int[]{ViewUtils.dp2px(50.0F), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public int[] getCenterSize() {
        return new int[0];
    }

    @Override
    public int[] getRightSize() {
        return new int[0];
    }

    @Override
    public void onLeftActionClick(View v) {
        finish();
    }

    @Override
    public void onCenterActionClick(View v) {

    }

    @Override
    public void onRightActionClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This runs each time the screen is left, after the listeners have already written the
        // switch state and the times to SettingManager.
        NightModeManager.get().updateStartAndEndAlarm();

    }

    @Override
    public void receiveMessage(Message msg) {
        super.receiveMessage(msg);
        switch (msg.what) {
            // A msg.obj that is not a Boolean counts as a failed request. On failure the switch
            // goes back to OFF and the stored flag is cleared, which undoes the early write in the
            // switch listener.
            case MSG_INNER_ROOT_CHECK: // root request result
                boolean requestSuccessful = false;
                if (msg.obj instanceof Boolean) {
                    requestSuccessful = (Boolean) msg.obj;
                }
                if (!requestSuccessful) {
                    if (mSwitchBtn != null) {
                        mSwitchBtn.setState(XSwitchButton.SWITCH_BTN.OFF);
                        SettingManager.get().setBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, false);
                    }

                    Toast.makeText(getApplicationContext(), R.string.root_info_request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Refreshes the range text and saves the current fields.
     */
    private void updateTimeZone() {
        updateTimeZone(mStartHour, mStartMin, mEndHour, mEndMin);
    }

    private void updateTimeZone(final int startHour, final int startMin, final int endHour, final int endMin) {
        LogUtils.d(TAG, startHour + ":" + startMin + "-" + endHour + ":" + endMin);
        if (mTimeZoneTv != null) {
            // Each of the four numbers is passed through MathUtils.getDecimalFormat with 2, then
            // fills the format string's four slots in start hour, start minute, end hour, end
            // minute order.
            mTimeZoneTv.setText(getResources().getString(R.string.night_mode_switch_time_zone_format, MathUtils.getDecimalFormat(startHour, 2),
                    MathUtils.getDecimalFormat(startMin, 2), MathUtils.getDecimalFormat(endHour, 2), MathUtils.getDecimalFormat(endMin, 2)));
        }

        // Saving here on every call keeps the stored range in step with the pickers without a
        // separate save step.
        SettingManager.get().setMultipleValues(SettingField.KEY_NIGHT_MODE_START_AND_END_TIME_ZONE, mStartHour, mStartMin, mEndHour, mEndMin);
    }
}
