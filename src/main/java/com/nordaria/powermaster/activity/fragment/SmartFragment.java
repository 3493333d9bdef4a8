/*
 * Settings tab that lists four link rows and one switch row through a SettingsAdapter. Each link
 * row (MoreSettingItem) carries a URL built by IntentProxy from the inner scheme and a page
 * header. The switch row stores the screen-off auto-optimisation flag under
 * KEY_AUTO_OPT_WHEN_SCREEN_OFF, and turning it on starts a root check through checkRootIfPrompt.
 * The check's outcome arrives later in receiveMessage as MSG_INNER_ROOT_CHECK. A failed check
 * switches the row back off and clears its flag, so the flag saved when switching on holds only
 * until then.
 */
package com.nordaria.powermaster.activity.fragment;

import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.adapter.SettingsAdapter;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.info.MoreSettingItem;
import com.nordaria.powermaster.info.SettingItem;
import com.nordaria.powermaster.info.SwitcherActionSettingItem;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;
import com.nordaria.powermaster.mgr.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class SmartFragment extends MainTabFragment implements ActionBarFactory {

    private static final String TAG = "SmartFragment";

    //~ ui

    private ActionBarView mActionBar;

    private ListView mContentLv;

    private SettingsAdapter mAdapter;

    /**
     * Kept after setup so that receiveMessage can reset the switch rows when the root check fails.
     */
    private List<SettingItem> mItems;

    @Override
    protected View getLazyParentView() {
        return new RelativeLayout(getActivity());
    }

    @Override
    protected int getLazyChildView() {
        return R.layout.frament_smart;
    }

    @Override
    protected void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);
        mContentLv = (ListView) findViewById(R.id.lv_settings_content);
        initSettingItems();
    }

    /**
     * Rows appear in the order they are added. The switch row starts from the saved flag, or false
     * if none is stored, and its extra holds the same preference key that receiveMessage later
     * clears.
     */
    private void initSettingItems() {
        mItems = new ArrayList<>();
        mItems.add(new MoreSettingItem()
                .setContext(this.getApplicationContext())
                .setTitle(R.string.auto_start_manager_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_AUTO_START_MANAGER))));
        mItems.add(new MoreSettingItem()
                .setContext(this.getApplicationContext())
                .setTitle(R.string.night_mode_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_NIGHT_MODE))));
        mItems.add(new MoreSettingItem()
                .setContext(this.getApplicationContext())
                .setTitle(R.string.cpu_depth_power_saving_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_CPU))));
        mItems.add(new SwitcherActionSettingItem()
                .setState(SettingManager.get().getBoolean(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, false) ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF)
                .setActionListener(new XSwitchButton.OnSwitchButtonListener() {
                    @Override
                    public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN state) {
                        if (state == XSwitchButton.SWITCH_BTN.ON) {
                            // KEY_ENABLE_ROOT defaults to true, so root counts as allowed until
                            // that setting is stored as false. The flag is saved before the root
                            // check answers; receiveMessage turns it off again if the check fails.
                            if (SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, true)) {
                                checkRootIfPrompt();
                                SettingManager.get().setBoolean(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, true);
                            } else {
                                // With root disallowed, the switch is forced back off and a toast
                                // is shown; the stored flag is left as it was.
                                if (view instanceof XSwitchButton) {
                                    ((XSwitchButton) view).setState(XSwitchButton.SWITCH_BTN.OFF);
                                }
                                Toast.makeText(getApplicationContext(), R.string.root_info_deny_by_user, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Switching off needs no root check and saves false directly.
                            SettingManager.get().setBoolean(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, false);
                        }
                    }
                })
                .setContext(this.getApplicationContext())
                .setTitle(R.string.lock_screen_saving_title)
                .setExtra(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF));
        mItems.add(new MoreSettingItem()
                .setContext(this.getApplicationContext())
                .setTitle(R.string.wave_monitor_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_WAVE_MONITOR))));
        // The adapter holds the same item objects that receiveMessage later changes.
        mAdapter = new SettingsAdapter(mItems);
        mContentLv.setAdapter(mAdapter);
    }

    @Override
    public MainTabActivity.TabType getTabType() {
        return MainTabActivity.TabType.SMART_TAB;
    }

    @Override
    public View createLeftAction() {
        return null;
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.main_action_title_04);
        LogUtils.d(TAG, "createCenterAction:" + getResources().getDimension(R.dimen.action_bar_title_size));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return new int[0];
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

    }

    @Override
    public void onCenterActionClick(View v) {

    }

    @Override
    public void onRightActionClick(View v) {

    }

    @Override
    public void receiveMessage(Message msg) {
        // The base class handles the message first; this fragment then reacts only to the root
        // check result.
        super.receiveMessage(msg);
        switch (msg.what) {
            // root check result
            case MSG_INNER_ROOT_CHECK:
                // Anything other than a Boolean, including null, counts as a failed check.
                boolean result = false;
                if (msg.obj instanceof Boolean) {
                    result = (Boolean) msg.obj;
                }
                // Only a failed check acts here; a successful one keeps the flag saved when the
                // switch was turned on.
                if (!result && mItems != null) {
                    for (SettingItem item : mItems) {
                        if (item instanceof SwitcherActionSettingItem) {
                            ((SwitcherActionSettingItem) item).setState(XSwitchButton.SWITCH_BTN.OFF);
                            // A switch row's extra is its preference key, here
                            // KEY_AUTO_OPT_WHEN_SCREEN_OFF, which is set back to false.
                            if (item.getExtra() instanceof String) {
                                SettingManager.get().setBoolean(String.valueOf(item.getExtra()), false);
                            }
                            // Called after the state and the stored flag change, so the row can
                            // show the reset state.
                            item.update();
                        }
                    }
                    Toast.makeText(getApplicationContext(), R.string.root_info_request_failed, Toast.LENGTH_SHORT).show();
                }
                LogUtils.d("root result;" + msg.obj);
                break;
        }
    }
}
