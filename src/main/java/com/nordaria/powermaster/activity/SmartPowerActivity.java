/*
 * Shows the smart power-saving settings screen as a list of four items under an action bar with a
 * back button and a title. Three items open inner pages through URLs built by IntentProxy. The
 * fourth is a switch for lock-screen saving whose state is read from and saved to SettingManager.
 * Turning it on depends on the root preference and starts a root check. A MSG_INNER_ROOT_CHECK
 * message with a false result turns every switch item back off. The activity is its own
 * ActionBarFactory, supplying the bar's views, sizes and click handling.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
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

/**
 * 智能省电
 */
public class SmartPowerActivity extends BaseActivity implements ActionBarFactory {

    private ActionBarView mActionBar;
    private ListView mContentLv;
    private SettingsAdapter mAdapter;

    /**
     * Kept as a field so receiveMessage can walk the same item objects the adapter shows; it stays
     * null until initSettingItems runs, which receiveMessage checks for.
     */
    private List<SettingItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_power);
        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        // Passes this activity as the ActionBarFactory that supplies the bar's views and sizes.
        mActionBar.fillViews(this);
        mContentLv = (ListView) findViewById(R.id.lv_settings_content);
        initSettingItems();
    }

    /**
     * Builds the items in display order and hands the same list instance to the adapter, so
     * receiveMessage can change those items in place.
     */
    private void initSettingItems() {
        mItems = new ArrayList<SettingItem>();
        // 自启动管理
        mItems.add(new MoreSettingItem().setContext(this)
                .setTitle(R.string.auto_start_manager_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_AUTO_START_MANAGER))));
        // 夜间省电模式
        mItems.add(new MoreSettingItem().setContext(this)
                .setTitle(R.string.night_mode_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_NIGHT_MODE))));
        // CPU深度休眠
        mItems.add(new MoreSettingItem().setContext(this)
                .setTitle(R.string.cpu_depth_power_saving_title)
                .setUrl(IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams().setHeader(IntentProxy.PAGE_CPU))));
        // 锁屏省电
        mItems.add(new SwitcherActionSettingItem()
                .setState(SettingManager.get().getBoolean(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, false) ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF)
                .setActionListener(new XSwitchButton.OnSwitchButtonListener() {
                    @Override
                    public void onSwitchButtonClick(View v, XSwitchButton.SWITCH_BTN state) {
                        // With root allowed, the root check is started and the setting is saved as
                        // on at once; if a false root-check result reaches receiveMessage, the
                        // setting is saved as off again.
                        if (state == XSwitchButton.SWITCH_BTN.ON) {
                            // The root preference defaults to true, so a user who never changed it
                            // takes this path.
                            if (SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, true)) {
                                checkRootIfPrompt();
                                SettingManager.get().setBoolean(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, true);
                            } else {
                                // 状态复原
                                if (v instanceof XSwitchButton) {
                                    ((XSwitchButton) v).setState(XSwitchButton.SWITCH_BTN.OFF);
                                }
                                // The switch is flipped back to OFF before this toast, so the
                                // screen matches the saved value, which was never set to true.
                                Toast.makeText(getApplicationContext(), R.string.root_info_deny_by_user, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Turning the switch off needs no root check and is saved at once.
                            SettingManager.get().setBoolean(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF, false);
                        }
                    }
                }).setContext(this)
                .setTitle(R.string.lock_screen_saving_title)
                .setExtra(SettingField.KEY_AUTO_OPT_WHEN_SCREEN_OFF));

        mAdapter = new SettingsAdapter(mItems);
        mContentLv.setAdapter(mAdapter);
    }

    @Override
    public void receiveMessage(Message message) {
        super.receiveMessage(message);
        switch (message.what) {
            // Any obj that is not a Boolean, including null, leaves result false and counts as
            // failure.
            case MSG_INNER_ROOT_CHECK:
                boolean result = false;
                if (message.obj instanceof Boolean) {
                    result = (boolean) message.obj;
                }
                // On failure every switch item is reset, not only the lock-screen one: its state
                // goes to OFF, the setting named by its extra key is saved as false, and update()
                // refreshes it. Here that sets KEY_AUTO_OPT_WHEN_SCREEN_OFF back to false after
                // the click handler saved true.
                if (!result && mItems != null) {
                    for (SettingItem item : mItems) {
                        if (item instanceof SwitcherActionSettingItem) {
                            ((SwitcherActionSettingItem) item).setState(XSwitchButton.SWITCH_BTN.OFF);
                            // The extra holds the setting key passed to setExtra when the item was
                            // built; an item without a String extra is reset on screen only.
                            if (item.getExtra() instanceof String) {
                                SettingManager.get().setBoolean(String.valueOf(item.getExtra()), false);
                            }
                            item.update();
                        }
                    }
                    Toast.makeText(getApplicationContext(), R.string.root_info_request_failed, Toast.LENGTH_SHORT).show();
                }
                LogUtils.d("root result;" + message.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView titleTv = new TextView(getApplicationContext());
        titleTv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        titleTv.setText(R.string.smart_power_title);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        titleTv.setGravity(Gravity.CENTER);
        return titleTv;
    }

    @Override
    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        // The back button is 50 dp wide, converted to pixels, and as tall as the bar.
        return new int[]{ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT};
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
    public void onLeftActionClick(View actionView) {
        // The back action closes this screen.
        finish();
    }

    @Override
    public void onCenterActionClick(View actionView) {

    }

    @Override
    public void onRightActionClick(View actionView) {

    }

}
