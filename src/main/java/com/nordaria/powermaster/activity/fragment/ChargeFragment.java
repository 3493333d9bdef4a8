/*
 * Shows the charge tab: a wave view of the battery state and, only while a charger is plugged in,
 * a charging-stage bar and a remaining-time text. Views are looked up in initViews the first time
 * the tab becomes visible. Each later show subscribes to battery-changed, power-connected and
 * power-disconnected events, refreshes both parts from CacheData.batteryStats and resumes the wave
 * view. Hide removes the three subscriptions and pauses the wave view, so events update the UI
 * only while the tab is visible. refreshChargeStatus hides both charging views whenever the stats
 * are null or report no plug.
 */
package com.nordaria.powermaster.activity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;
import com.nordaria.powermaster.component.CircleWaveView;
import com.nordaria.powermaster.component.RichChargingStageView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.CacheData;

public class ChargeFragment extends MainTabFragment implements ActionBarFactory, EventConsumer {

    private static final String TAG = "ChargeFragment";

    private ActionBarView mActionBar;
    private CircleWaveView mPowerWaveView;
    private RichChargingStageView mChargingStageView;
    private TextView mChargingRemainTimeTv;

    public ChargeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLazyParentView() {
        // Empty container that MainTabFragment later fills with fragment_charge.
        return new RelativeLayout(getActivity());
    }

    @Override
    protected int getLazyChildView() {
        return R.layout.fragment_charge;
    }

    @Override
    protected void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        // Hands this fragment to the action bar as the factory for its left, center and right
        // views.
        mActionBar.fillViews(this);

        mPowerWaveView = (CircleWaveView) findViewById(R.id.cwv_power_percent);
        mChargingRemainTimeTv = (TextView) findViewById(R.id.tv_charging_remain_time);
        mChargingStageView = (RichChargingStageView) findViewById(R.id.rcsv_charging_stage);

        // Only the charge views are refreshed here; the wave view gets its data in
        // onUserVisibleShow, which MainTabFragment calls right after initViews.
        refreshChargeStatus(CacheData.batteryStats);
    }

    @Override
    public MainTabActivity.TabType getTabType() {
        return MainTabActivity.TabType.CHARGE_TAB;
    }

    /********actionbar创建开始*****************************/
    public View createLeftAction() {
        return null;
    }

    public View createCenterAction() {
        TextView tv = new TextView(getApplicationContext());
        tv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        tv.setText(R.string.main_action_title_01);
        LogUtils.d(TAG, "createCenterAction:" + getResources().getDimension(R.dimen.action_bar_title_size));
        // The size is passed in pixels with COMPLEX_UNIT_PX; the default unit of setTextSize is
        // sp, which would scale the pixel value a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return null;
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return null;
    }
    /********actionbar创建结束*****************************/

    @Override
    public void onLeftActionClick(View v) {
    }

    @Override
    public void onCenterActionClick(View v) {
    }

    @Override
    public void onRightActionClick(View v) {
    }

    @Override
    protected void onUserVisibleShow() {
        LogUtils.d(TAG, "onUserVisibleShow");

        EventController.get().addEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);

        if (mPowerWaveView != null) {
            mPowerWaveView.onResume();
        }

        refreshWaveStatus(CacheData.batteryStats);
        refreshChargeStatus(CacheData.batteryStats);
    }

    @Override
    protected void onUserVisibleHide() {
        LogUtils.d(TAG, "onUserVisibleHide");

        EventController.get().removeEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);

        // Hide can be called before the first show, while initViews has not run and the views are
        // still null.
        if (mPowerWaveView != null) {
            mPowerWaveView.onPause();
        }
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case EventType.UI_EVENT_BATTERY_CHANGED: {
                BatteryInfo stats = null;
                // A payload that is not a BatteryInfo leaves stats null, which hides both charging
                // views and passes null to the wave view.
                if (msg.obj instanceof BatteryInfo) {
                    stats = (BatteryInfo) msg.obj;
                }
                refreshWaveStatus(stats);
                refreshChargeStatus(stats);
            }
            break;
            case EventType.UI_EVENT_POWER_CONNECTED:
                // Connect and disconnect only toggle the stage view; the remaining-time text and
                // progress change on the next battery-changed event.
                if (mChargingStageView != null) {
                    mChargingStageView.setVisibility(View.VISIBLE);
                }
                break;
            case EventType.UI_EVENT_POWER_DISCONNECTED:
                if (mChargingStageView != null) {
                    mChargingStageView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        LogUtils.d(TAG, "handleEvent:" + msg.what);
    }

    private void refreshWaveStatus(BatteryInfo stats) {
        if (mPowerWaveView != null) {
            mPowerWaveView.setBatteryStats(stats);
        }
    }

    private void refreshChargeStatus(BatteryInfo stats) {
        if (mChargingStageView != null) {
            // The plug value from the stats decides the branch, so a null stats object takes the
            // hiding branch below.
            if (stats != null && BatteryUtils.isPlugged(stats.getPlugged())) {
                if (mChargingStageView.getVisibility() != View.VISIBLE) {
                    mChargingStageView.setVisibility(View.VISIBLE);
                }

                if (mChargingRemainTimeTv != null) {
                    long remainTime = BatteryChargeManager.get().getRemainChargingTime(stats);
                    // A remaining time of zero or less hides the text instead of showing a zero
                    // duration.
                    if (remainTime > 0) {
                        if (mChargingRemainTimeTv.getVisibility() != View.VISIBLE) {
                            mChargingRemainTimeTv.setVisibility(View.VISIBLE);
                        }
                        mChargingRemainTimeTv.setText(ResourceUtils.getString(R.string.charging_remain_time) + TimeUtils.getSimpleTimeFormat(remainTime, 2));
                    } else {
                        mChargingRemainTimeTv.setVisibility(View.GONE);
                    }
                }

                // Percent and stage both come from BatteryChargeManager for the same stats object,
                // so the bar and its stage stay consistent.
                mChargingStageView.setProgress(BatteryChargeManager.get().getPercent(stats), BatteryChargeManager.get().getChargeStage(stats));
            } else {
                mChargingStageView.setVisibility(View.GONE);
                if (mChargingRemainTimeTv != null) {
                    mChargingRemainTimeTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
