/*
 * Builds the settings screen as one ListView of SettingItem objects handed to SettingsAdapter. Two
 * switches are bound to stored setting keys: root use and staying alive in the background. Two
 * more are driven by listeners. The auto-start switch enables or disables the BootReceiver
 * component through PackageManager, and the shortcut switch creates or removes the launcher
 * shortcut through ShortCutActivity and records a flag. The remaining rows carry URLs: an
 * internal-scheme page for the white list, two web pages built from help HTML files, and a market
 * link. The adapter is recycled in onDestroy.
 */
package com.nordaria.powermaster.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.utils.FileUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.SettingsAdapter;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.data.XjjConst;
import com.nordaria.powermaster.info.MoreSettingItem;
import com.nordaria.powermaster.info.SettingItem;
import com.nordaria.powermaster.info.SwitcherActionSettingItem;
import com.nordaria.powermaster.info.SwitcherKeySettingItem;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;
import com.nordaria.powermaster.mgr.SettingManager;
import com.nordaria.powermaster.receiver.BootReceiver;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements ActionBarFactory {

    private static final String TAG = "SettingsActivity";

    private ActionBarView mActionBar;

    private ListView mContentLv;

    private SettingsAdapter mAdapter;

    /**
     * ComponentName of BootReceiver. The auto-start switch reads it to set its state and writes it
     * when toggled.
     */
    private ComponentName mBootCompName;

    private PackageManager mPkgManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);
        mContentLv = (ListView) findViewById(R.id.lv_settings_content);

        mPkgManager = this.getPackageManager();
        mBootCompName = new ComponentName(getApplicationContext(), BootReceiver.class);

        initSettingItems();
    }

    private void initSettingItems() {
        List<SettingItem> list = new ArrayList<SettingItem>();

        SwitcherKeySettingItem rootItem = new SwitcherKeySettingItem();
        // Bound to the same "enable_root" key that the cleanup screen reads, where a missing value
        // means enabled; stored as true on first run so the switch shows it.
        if (!SettingManager.get().contain(SettingField.KEY_ENABLE_ROOT)) {
            SettingManager.get().setBoolean(SettingField.KEY_ENABLE_ROOT, true);
        }
        rootItem.setKey(SettingField.KEY_ENABLE_ROOT).setContext(SettingsActivity.this).setTitle(R.string.settings_item_root_title);
        list.add(rootItem);

        LogUtils.d(TAG, "" + mPkgManager.getComponentEnabledSetting(mBootCompName));
        // The switch's state comes from the component's enabled setting and not from a stored
        // preference.
        int compState = mPkgManager.getComponentEnabledSetting(mBootCompName);
        SwitcherActionSettingItem autoStartItem = new SwitcherActionSettingItem();
        // COMPONENT_ENABLED_STATE_DEFAULT, meaning never changed at runtime, is shown as ON just
        // as ENABLED is. DISABLED or any other state shows OFF.
        XSwitchButton.SWITCH_BTN switchValue = (compState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || compState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ? XSwitchButton.SWITCH_BTN.ON
                : XSwitchButton.SWITCH_BTN.OFF;
        // Auto start is toggled by enabling or disabling the boot receiver
        autoStartItem.setState(switchValue).setActionListener(new XSwitchButton.OnSwitchButtonListener() {
            @Override
            public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN value) {
                if (value == XSwitchButton.SWITCH_BTN.ON) {
                    // DONT_KILL_APP changes the component state without killing the app's own
                    // process.
                    mPkgManager.setComponentEnabledSetting(mBootCompName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    mPkgManager.setComponentEnabledSetting(mBootCompName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                LogUtils.d(TAG, "component enable settings result:" + mPkgManager.getComponentEnabledSetting(mBootCompName));
            }
        }).setContext(this).setTitle(R.string.settings_item_auto_start_title);
        list.add(autoStartItem);

        // Seeds the stored value with SettingField's default on first run, so the switch has a
        // concrete value to show.
        if (!SettingManager.get().contain(SettingField.KEY_STAY_ALIVE_IN_BACKGROUND)) {
            SettingManager.get().setBoolean(SettingField.KEY_STAY_ALIVE_IN_BACKGROUND, SettingField.VALUE_STAY_ALIVE_IN_BACKGROUND_DEF);
        }
        SwitcherKeySettingItem stayAliveInBackgroundItem = new SwitcherKeySettingItem();
        stayAliveInBackgroundItem.setKey(SettingField.KEY_STAY_ALIVE_IN_BACKGROUND).setContext(this)
                .setTitle(R.string.settings_item_stay_alive_in_background);
        list.add(stayAliveInBackgroundItem);

        SwitcherActionSettingItem shortCutItem = new SwitcherActionSettingItem();
        // The switch shows the stored flag, which defaults to false, and not whether the launcher
        // really holds the shortcut. The listener below keeps the two in step.
        boolean hasShortCut = SettingManager.get().getBoolean(SettingField.KEY_QUICK_SETTING_SHORTCUT, false);
        switchValue = hasShortCut ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF;
        shortCutItem.setState(switchValue).setActionListener(new XSwitchButton.OnSwitchButtonListener() {
            @Override
            public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN value) {
                if (value == XSwitchButton.SWITCH_BTN.ON) {
                    // Creates the shortcut only when hasShortCut finds none by name. The flag is
                    // set to true either way.
                    if (!ShortCutActivity.hasShortCut(getApplicationContext())) {
                        ShortCutActivity.createShortCut(getApplicationContext());
                    }
                    SettingManager.get().setBoolean(SettingField.KEY_QUICK_SETTING_SHORTCUT, true);
                } else {
                    // Deletes only when a shortcut with that name is found. The flag is then set
                    // to false regardless.
                    if (ShortCutActivity.hasShortCut(getApplicationContext())) {
                        ShortCutActivity.deleteShortCut(getApplicationContext());
                    }
                    SettingManager.get().setBoolean(SettingField.KEY_QUICK_SETTING_SHORTCUT, false);
                }
            }
        }).setContext(this).setTitle(R.string.settings_item_quick_setting_shortcut);
        list.add(shortCutItem);

        // 更多
        MoreSettingItem whiteListItem = new MoreSettingItem();
        // The row carries an internal-scheme URL whose header selects the white-list page;
        // IntentProxy.createUrl builds the URL from the QueryParams.
        whiteListItem
                .setContext(this)
                .setTitle(R.string.settings_item_white_list_title)
                .setUrl(
                        IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_WHITE_LIST)));
        list.add(whiteListItem);

        MoreSettingItem batteryMaintenanceItem = new MoreSettingItem();
        // Web page row: the title param reuses the row's own title string, and the URL param is
        // the path FileUtils.getHtmlFilePath gives for the battery maintenance helper file.
        batteryMaintenanceItem
                .setContext(this)
                .setTitle(R.string.settings_item_battery_maintenance_title)
                .setUrl(
                        IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME,
                                new QueryParams().setHeader(IntentProxy.PAGE_WEB)
                                        .putParam(WebActivity.KEY_WEB_TITLE, getResources().getString(R.string.settings_item_battery_maintenance_title))
                                        .putParam(WebActivity.KEY_WEB_URL, FileUtils.getHtmlFilePath(XjjConst.HELPER_BATTERY_MAINTENANCE))));
        list.add(batteryMaintenanceItem);

        MoreSettingItem chargingTipsItem = new MoreSettingItem();
        // Same web-page pattern as above, pointing at the charging tips helper file.
        chargingTipsItem
                        .setContext(this)
                        .setTitle(R.string.settings_item_charging_tips_title)
                        .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_WEB)
                                        .putParam(WebActivity.KEY_WEB_TITLE, getResources().getString(R.string.settings_item_charging_tips_title))
                                        .putParam(WebActivity.KEY_WEB_URL, FileUtils.getHtmlFilePath(XjjConst.HELPER_CHARGING_TIPS))));
        list.add(chargingTipsItem);

        MoreSettingItem likeItem = new MoreSettingItem();
        likeItem.setContext(this).setTitle(R.string.settings_item_like_title)
                        .setUrl("market://details?id=" + getPackageName());
        list.add(likeItem);

        mAdapter = new SettingsAdapter(list);
        mContentLv.setAdapter(mAdapter);
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.settings_title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View createRightAction() {
        // No view for the right slot; getRightSize returns null as well.
        return null;
    }

    @Override
    public int[] getLeftSize() {
        return new int[] { ViewUtils.dp2px(50), LayoutParams.MATCH_PARENT };
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return null;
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is recycled only if initSettingItems got far enough to create it.
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }
}
