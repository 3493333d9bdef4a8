/*
 * Shows the power modes from ModeManager in a list and lets the user apply one or create a new
 * one. initViews wires the action bar and the list, then initDatas builds a ModeAdapter that marks
 * the mode id saved under KEY_APPLY_MODE_ID. Tapping a row fills one reused ModeDetailPopupWindow
 * with that row's PowerMode. The popup's confirm callback reads the PowerMode tagged on the
 * pressed view and hands it to applyPowerMode, which saves it as the applied id and writes the
 * mode's settings to the system through SettingUtils. The right action-bar button opens
 * ModeDetailActivity to create a mode.
 */
package com.nordaria.powermaster.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.lib.component.XListView;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.SettingUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.ModeDetailActivity;
import com.nordaria.powermaster.adapter.ModeAdapter;
import com.nordaria.powermaster.adapter.ModeDetailAdapter;
import com.nordaria.powermaster.battery.info.PowerMode;
import com.nordaria.powermaster.component.ModeDetailPopupWindow;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.ModeManager;
import com.nordaria.powermaster.mgr.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed to the action bar as its factory in initViews, so the create*Action and get*Size methods
 * below supply the action bar's views and sizes.
 */
public class ModeFragment extends MainTabFragment implements ActionBarFactory {

    private static final String TAG = "ModeFragment";

    //~ ui

    private ActionBarView mActionBar;

    /**
     * When header rows are present the list wraps mModeAdapter in a HeaderViewListAdapter, so its
     * getAdapter() is not always the ModeAdapter itself; the item click listener unwraps it.
     */
    private XListView mModeLv;

    /**
     * Null until initViews runs, which is why onResume and applyPowerMode check it first.
     */
    private ModeAdapter mModeAdapter;

    /**
     * Built on the first row tap and reused for every later tap.
     */
    private ModeDetailPopupWindow mModeDetailPw;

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
        return R.layout.fragment_mode;
    }

    @Override
    protected void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);
        mModeLv = (XListView) findViewById(R.id.xlv_content);
        mModeLv.setOnItemClickListener(mItemClick);
        // Must come after mModeLv is assigned, because initDatas sets the adapter on it.
        initDatas();
    }

    private void initDatas() {
        // -1 is read when no mode id has been saved yet.
        mModeAdapter = new ModeAdapter(getApplicationContext(), ModeManager.get().getPowerModes(), SettingManager.get().getInt(SettingField.KEY_APPLY_MODE_ID, -1));
        mModeLv.setAdapter(mModeAdapter);
    }

    @Override
    protected void onUserVisibleShow() {

    }

    @Override
    protected void onUserVisibleHide() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only once initViews has run; refreshing on resume redraws the rows,
        // including which mode is marked as selected.
        if (mModeAdapter != null) {
            mModeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public MainTabActivity.TabType getTabType() {
        return MainTabActivity.TabType.MODE_TAB;
    }

    @Override
    public View createLeftAction() {
        return null;
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.main_action_title_02);
        LogUtils.d(TAG, "createCenterAction:" + getResources().getDimension(R.dimen.action_bar_title_size));
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX; the
        // default sp unit would scale it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View createRightAction() {
        // Inflated without a parent; its size comes from getRightSize.
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_add_right, null);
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
        // The right action is 50 dp wide and fills its parent's height.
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
        Intent intent = new Intent(getActivity(), ModeDetailActivity.class);
        // ACTION_TYPE_NEW and a freshly built mode are passed so the detail activity starts on a new
        // mode rather than an existing one.
        intent.putExtra(ModeDetailActivity.KEY_ACTION_TYPE, ModeDetailActivity.ACTION_TYPE_NEW);
        intent.putExtra(ModeDetailActivity.KEY_MODE_DETAIL, PowerMode.builder(getApplicationContext()));
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ModeAdapter adapter = null;
            // Unwrapping is needed because casting a HeaderViewListAdapter straight to ModeAdapter
            // would throw a ClassCastException.
            if (mModeLv != null && mModeLv.getAdapter() != null) {
                if (mModeLv.getAdapter() instanceof HeaderViewListAdapter) {
                    adapter = (ModeAdapter) ((HeaderViewListAdapter) mModeLv.getAdapter()).getWrappedAdapter();
                }else {
                    adapter = (ModeAdapter) mModeLv.getAdapter();
                }
            }

            if (adapter == null) {
                LogUtils.d(TAG, "OnItemClickListener adapter is null");
                return;
            }

            // Created once; touching outside the popup or pressing back closes it.
            if (mModeDetailPw == null) {
                mModeDetailPw = new ModeDetailPopupWindow(getActivity(), R.style.Theme_XjjApp_CustomDialog);
                mModeDetailPw.setCanceledOnTouchOutside(true);
                mModeDetailPw.setCancelable(true);
            }
            // Every ModeDetailType value is listed, in declaration order.
            List<ModeDetailAdapter.ModeDetailType> types = new ArrayList<>();
            for (int i = 0; i < ModeDetailAdapter.ModeDetailType.values().length; i++) {
                types.add(ModeDetailAdapter.ModeDetailType.values()[i]);
            }
            mModeDetailPw.setOnModeDetailClickListener(mModeDetailButtonClick);
            // The list position counts the header rows, which the unwrapped adapter does not hold.
            mModeDetailPw.refreshData(types, (PowerMode) adapter.getItem(position - mModeLv.getHeaderViewsCount()));
            // Showing is skipped while the activity is missing or finishing, or when the popup is
            // already up; any exception thrown by show() is caught and the popup stays hidden.
            if (getActivity() != null && !getActivity().isFinishing() && !mModeDetailPw.isShowing()) {
                try {
                    mModeDetailPw.show();
                }catch (Exception e) {

                }
            }
        }
    };

    private ModeDetailPopupWindow.OnModeDetailButtonClickListener mModeDetailButtonClick = new ModeDetailPopupWindow.OnModeDetailButtonClickListener() {
        @Override
        public void onConfirm(View v) {
            // Only a PowerMode tagged under R.id.view_data is applied; any other tag, or none,
            // makes the confirm do nothing.
            if (v.getTag(R.id.view_data) instanceof PowerMode) {
                ModeFragment.this.applyPowerMode((PowerMode) v.getTag(R.id.view_data));
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * A null mode is ignored. The selection is marked and saved only when the adapter exists, but
     * the system settings below are written either way.
     */
    private void applyPowerMode(PowerMode mode) {
        if (mode == null) {
            return;
        }
        if (mModeAdapter != null) {
            mModeAdapter.setSelectedId(mode.getId());
            SettingManager.get().setInt(SettingField.KEY_APPLY_MODE_ID, mode.getId());
        }
        // DEFAULT and USER modes turn flight mode off and then apply each stored setting; FLIGHT
        // only turns flight mode on and leaves the others unchanged; any other mode type changes
        // nothing. Example: a USER mode with auto brightness on, mute off and vibrate on starts
        // auto brightness, never uses its screen brightness value, sets the ring tone to NORMAL
        // and vibration to ALWAYS.
        switch (mode.getModeType()) {
            case DEFAULT:
            case USER:
                SettingUtils.setFlightState(getApplicationContext(), SettingUtils.FlightState.OFF);
                if (mode.getAutoBrightness()) {
                    SettingUtils.startAutoBrightness(getApplicationContext());
                } else {
                    SettingUtils.setGlobalBrightness(getApplicationContext(), mode.getScreenBrightness());
                }
                SettingUtils.setScreenTimeout(getApplicationContext(), mode.getScreenTimeout());
                SettingUtils.setMobileDataState(getApplicationContext(), mode.getMobileData() ? SettingUtils.MobileDataState.ON : SettingUtils.MobileDataState.OFF);
                SettingUtils.setWifiState(getApplicationContext(), mode.getWifi());
                SettingUtils.setBluetoothState(getApplicationContext(), mode.getBluetooth() ? SettingUtils.BluetoothState.ON : SettingUtils.BluetoothState.OFF);
                SettingUtils.setRingToneState(getApplicationContext(), mode.getMute() ? SettingUtils.RingToneState.SLIENT : SettingUtils.RingToneState.NORMAL);
                SettingUtils.setVibrateState(getApplicationContext(), mode.getVibrate() ? SettingUtils.VibrateState.ALWAYS : SettingUtils.VibrateState.OFF);
                SettingUtils.setSyncState(mode.getSyncData() ? SettingUtils.SyncState.ON : SettingUtils.SyncState.OFF);
                break;
            case FLIGHT:
                SettingUtils.setFlightState(getApplicationContext(), SettingUtils.FlightState.ON);
                break;
        }
    }
}
