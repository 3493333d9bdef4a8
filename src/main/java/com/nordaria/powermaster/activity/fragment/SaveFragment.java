/*
 * Main power-saving tab: it shows a battery stats view, a button that opens OptSolutionActivity, a
 * drop-down "more" menu from the action bar, and a label with the estimated remaining usage time.
 * The fragment listens for battery events only while the user can see it. onUserVisibleShow
 * registers with EventController for battery-changed, power-connected and power-disconnected
 * events, resumes the stats view and fills the label from CacheData.batteryStats;
 * onUserVisibleHide removes those three registrations and pauses the stats view. Each such event
 * goes through handleEvent to refreshUsageStatus, which asks BatteryUsageManager for the remaining
 * time and picks the label text.
 */
package com.nordaria.powermaster.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.lib.component.XArcProgress;
import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.OptSolutionActivity;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.battery.mgr.BatteryUsageManager;
import com.nordaria.powermaster.component.BatteryStatsView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.component.actionbar.ActionMenuView;
import com.nordaria.powermaster.component.actionbar.ActionMoreMenuView;
import com.nordaria.powermaster.data.CacheData;
import com.nordaria.powermaster.data.XjjConst;

/**
 * Implements EventConsumer so that EventController can deliver the battery messages to
 * handleEvent.
 */
public class SaveFragment extends MainTabFragment implements ActionBarFactory, EventConsumer {

    private static final String TAG = "SaveFragment";

    private ActionBarView mActionBar;

    private BatteryStatsView mBatteryStatsView;

    /**
     * Created on the first tap of the right action and reused for every later tap.
     */
    private ActionMenuView mActionMoreMenu;

    private XArcProgress mOneKeyButton;

    /**
     * Hidden whenever no positive remaining time is available.
     */
    private TextView mUsageRemainTimeTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLazyParentView() {
        return new RelativeLayout(getActivity());
    }

    @Override
    protected int getLazyChildView() {
        return R.layout.fragment_save;
    }

    @Override
    protected void initViews() {
        LogUtils.d(TAG, "initViews");
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);
        // The options-menu callbacks below only defer to the base class or do nothing.
        setHasOptionsMenu(true);

        mBatteryStatsView = (BatteryStatsView) findViewById(R.id.bsv_content);
        mOneKeyButton = (XArcProgress) findViewById(R.id.xap_btn);
        mOneKeyButton.setOnClickListener(mSingleClick);
        mUsageRemainTimeTv = (TextView) findViewById(R.id.tv_usage_remain_time);
    }

    /**
     * A single listener that dispatches on view id; only the one-key button is handled.
     */
    private View.OnClickListener mSingleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.xap_btn:
                    SaveFragment.this.startActivity(new Intent(SaveFragment.this.getActivity(), OptSolutionActivity.class));
                    break;
            }
        }
    };

    @Override
    public MainTabActivity.TabType getTabType() {
        return MainTabActivity.TabType.SAVE_TAB;
    }

    @Override
    public View createLeftAction() {
        return null;
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.main_action_title_00);
        LogUtils.d(TAG, "createCenterAction:" + getResources().getDimension(R.dimen.action_bar_title_size));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View createRightAction() {
        // Inflated without a parent; its size comes from getRightSize.
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_more_right, null);
    }

    @Override
    public int[] getLeftSize() {
        return new int[]{ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return new int[]{ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public void onLeftActionClick(View v) {
    }

    @Override
    public void onCenterActionClick(View v) {
    }

    @Override
    public void onRightActionClick(View v) {
        // Built once with its size limits, right padding, divider and animation; later taps reuse
        // the same menu.
        if (mActionMoreMenu == null) {
            mActionMoreMenu = new ActionMoreMenuView(getApplicationContext());
            mActionMoreMenu.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.common_action_menu_max_width));
            mActionMoreMenu.setMinWidth(getResources().getDimensionPixelSize(R.dimen.common_action_menu_min_width));
            mActionMoreMenu.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.common_action_menu_max_height));
            mActionMoreMenu.setPadding(0, 0, ViewUtils.dp2px(10), 0);
            mActionMoreMenu.setDividerBackgroundResource(R.color.action_menu_item_title);
            mActionMoreMenu.setDividerMargin(ViewUtils.dp2px(5), 0, ViewUtils.dp2px(5), 0);
            mActionMoreMenu.setAnimationStyle(R.style.Animations_TopRight);
        }
        // Each tap toggles the menu: it shows below the tapped view, or is dismissed if already
        // showing. Nothing happens while the activity is missing or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LogUtils.d(TAG, "onRightActionClick:" + mActionMoreMenu.isShowing());
            if (!mActionMoreMenu.isShowing()) {
                mActionMoreMenu.showAsDropDown(v);
            } else {
                mActionMoreMenu.dismiss();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onUserVisibleShow() {
        LogUtils.d(TAG, "onUserVisibleShow");
        // battery event ids
        EventController.get().addEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);
        if (mBatteryStatsView != null) {
            mBatteryStatsView.onResume();
        }
        // Fills the label at once from the cached stats instead of waiting for the next battery
        // event.
        refreshUsageStatus(CacheData.batteryStats);
    }

    @Override
    protected void onUserVisibleHide() {
        LogUtils.d(TAG, "onUserVisibleHide");
        EventController.get().removeEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);
        if (mBatteryStatsView != null) {
            mBatteryStatsView.onPause();
        }
    }

    @Override
    public void handleEvent(Message msg) {
        // stats stays null when the message carries no BatteryInfo, and is passed on as null.
        BatteryInfo stats = null;
        if (msg.obj instanceof BatteryInfo) {
            stats = (BatteryInfo) msg.obj;
        }
        // All three event types lead to the same refresh.
        switch (msg.what) {
            case EventType.UI_EVENT_BATTERY_CHANGED:
            case EventType.UI_EVENT_POWER_CONNECTED:
            case EventType.UI_EVENT_POWER_DISCONNECTED:
                refreshUsageStatus(stats);
                break;
        }
    }

    private void refreshUsageStatus(BatteryInfo stats) {
        // At or below zero the label is hidden. Above zero but not above BATTERY_LOW_USAGE_TIME it
        // shows the exhausted warning. Larger values show the prefix plus the time formatted by
        // getSimpleTimeFormat(remainTime, 2). Example: a remainTime exactly equal to
        // BATTERY_LOW_USAGE_TIME shows the warning, since the comparison is strict.
        long remainTime = BatteryUsageManager.get().getRemainUsageTime(stats);
        // The label is null before initViews, so a refresh before then only computes the time.
        if (mUsageRemainTimeTv != null) {
            if (remainTime > 0) {
                mUsageRemainTimeTv.setVisibility(View.VISIBLE);
                LogUtils.d(TAG, "remainTime:"+ remainTime);
                if (remainTime > XjjConst.BATTERY_LOW_USAGE_TIME) {
                    mUsageRemainTimeTv.setText(ResourceUtils.getString(R.string.save_available_time) + TimeUtils.getSimpleTimeFormat(remainTime, 2));
                }else {
                    mUsageRemainTimeTv.setText(R.string.save_power_exhausted_warning);
                }
            } else {
                mUsageRemainTimeTv.setVisibility(View.GONE);
            }
        }
    }
}
