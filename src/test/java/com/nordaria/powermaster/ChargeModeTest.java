/*
 * Robolectric tests of the charge and mode tabs, reached from the app's main screen. The charge
 * test drives plug-ins through TestDevice battery readings and the sandbox clock, then checks the
 * stage view, the time-to-full text and the notification. chargeStageRules instead calls
 * BatteryChargeManager directly with hand-built BatteryInfo objects. The mode tests apply a
 * built-in mode and a saved mode and check the system settings, create a mode in
 * ModeDetailActivity, and delete one. The helpers move between the main screen and the detail
 * screen and back.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.ModeDetailActivity;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.battery.info.PowerMode;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager;
import com.nordaria.powermaster.battery.mgr.BatteryChargeManager.ChargeStage;
import com.nordaria.powermaster.db.ModeTable;
import com.nordaria.powermaster.mgr.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * CHARGE tab (charging stage and time to full, learnt from a plug-in) and MODE tab (apply, create,
 * delete power modes), reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
// the charge manager then reads the sandbox clock (System.currentTimeMillis), which the test advances
@Config(instrumentedPackages = "com.nordaria.powermaster.battery.mgr")
public class ChargeModeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the main screen, kept so the helpers can pause, stop and later resume it
     * around the detail screen. modeTab sets it, so followToDetail and backToMain need modeTab to
     * have run first.
     */
    private ActivityController<MainTabActivity> main;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
    }

    /** Starts the app unplugged and opens the MODE tab; returns its list. */
    private ListView modeTab() {
        // Unplugged at 60 percent, so the main screen opens while discharging.
        TestDevice.battery(60, 0, 300, 3900);
        main = TestDevice.startMain();
        TestDevice.openTab(main.get(), MainTabActivity.TabType.MODE_TAB);
        // The mode list of the tab; its adapter items are PowerMode objects in row order.
        return (ListView) main.get().findViewById(R.id.xlv_content);
    }

    /** Follows the intent the tab started: ModeDetailActivity in front of the paused main screen. */
    private ModeDetailActivity followToDetail() {
        // The main screen is paused and stopped first, as it would be under a newly started
        // activity.
        main.pause().stop();
        return TestDevice.follow(ModeDetailActivity.class).get();
    }

    /** Back from the detail screen, the main screen resumes. */
    private void backToMain(ModeDetailActivity detail) {
        assertTrue(detail.isFinishing());
        // Restarted and resumed as on a return from the detail screen. The idle lets whatever the
        // resume posts finish before the list is checked.
        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    private static String title(ListView list, int position) {
        return ((PowerMode) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void plugInShowsStageAndLearnsTimeToFull() throws Exception {
        // Starts unplugged at 50 percent, so the USB reading below is a change from no charger.
        TestDevice.battery(50, 0, 300, 3900);
        MainTabActivity main = TestDevice.startMain().get();
        // plug-in on USB: the sticky battery broadcast, then POWER_CONNECTED (no battery extras)
        TestDevice.battery(50, BatteryManager.BATTERY_PLUGGED_USB, 300, 4000);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        // The notification level still reads 50 percent after POWER_CONNECTED.
        assertEquals("50%", TestDevice.notificationTexts().get(2));
        TestDevice.openTab(main, MainTabActivity.TabType.CHARGE_TAB);
        View stage = main.findViewById(R.id.rcsv_charging_stage);
        TextView remain = (TextView) main.findViewById(R.id.tv_charging_remain_time);
        // With the charger in, the stage view is visible.
        assertEquals(View.VISIBLE, stage.getVisibility());
        // USB defaults: 2 x (72 min * 30/80 + 48 min) + 10 min
        assertEquals("Full in: 2h40min", remain.getText().toString());
        // one percent a minute: after more than five new records the fast total is 80 x 1 min
        for (int level = 51; level <= 57; level++) {
            // Each reading comes one minute after the last and raises the level by one percent:
            // seven readings, from 51 to 57.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            TestDevice.battery(level, BatteryManager.BATTERY_PLUGGED_USB, 300, 4000);
            ShadowLooper.idleMainLooper();
        }
        // 80 min * 23/80 + 2 x 48 min + 10 min
        assertEquals("Full in: 2h9min", remain.getText().toString());
        assertEquals("57%", TestDevice.notificationTexts().get(2));

        // unplugged, then AC: the new charger starts from the AC defaults
        TestDevice.battery(57, 0, 300, 3900);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // The AC reading at 45 comes before POWER_CONNECTED. The estimate uses the reading at 46
        // that follows it, with 80 - 46 = 34 percent left in the fast stage.
        TestDevice.battery(45, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestDevice.battery(46, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000);
        ShadowLooper.idleMainLooper();
        // 72 min * 34/80 + 48 min + 10 min
        assertEquals("Full in: 1h28min", remain.getText().toString());
    }

    @Test
    public void chargeStageRules() {
        // Singleton, driven here with plain BatteryInfo objects, so stage and time follow from the
        // level, the plug type and the sandbox clock.
        BatteryChargeManager mgr = BatteryChargeManager.get();
        // Not plugged in: stage NONE and a remaining time of -1.
        assertEquals(ChargeStage.NONE, mgr.getChargeStage(info(40, 0)));
        assertEquals(-1L, mgr.getRemainChargingTime(info(40, 0)));
        // AC: fast up to 80 % (72 min), continuous to 100 % (48 min), then 10 min slow
        BatteryInfo fast = info(40, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(ChargeStage.FAST, mgr.getChargeStage(fast));
        assertEquals(16.67f, mgr.getPercent(fast), 0.01f);
        // 40 percent on AC: 72 min x 40/80 + 48 + 10 = 94 min = 5640000 ms.
        assertEquals(5640000L, mgr.getRemainChargingTime(fast));
        // 79 percent is still FAST. At 80 percent the stage is CONTINUOUS.
        assertEquals(ChargeStage.FAST, mgr.getChargeStage(info(79, BatteryManager.BATTERY_PLUGGED_AC)));
        BatteryInfo continuous = info(90, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(ChargeStage.CONTINUOUS, mgr.getChargeStage(info(80, BatteryManager.BATTERY_PLUGGED_AC)));
        assertEquals(49.67f, mgr.getPercent(continuous), 0.01f);
        // 90 percent on AC: 48 min x 10/20 + 10 min = 34 min = 2040000 ms.
        assertEquals(2040000L, mgr.getRemainChargingTime(continuous));
        BatteryInfo full = info(100, BatteryManager.BATTERY_PLUGGED_AC);
        // At 100 percent the stage is SLOW, and its 10 minutes count on the sandbox clock.
        assertEquals(ChargeStage.SLOW, mgr.getChargeStage(full));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertEquals(83.33f, mgr.getPercent(full), 0.01f);
        // Five minutes into the slow stage, 5 min = 300000 ms remain.
        assertEquals(300000L, mgr.getRemainChargingTime(full));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // After ten minutes of clock time the charge is COMPLETE, at 100 percent with 0 ms left.
        assertEquals(ChargeStage.COMPLETE, mgr.getChargeStage(full));
        assertEquals(100f, mgr.getPercent(full), 0f);
        assertEquals(0L, mgr.getRemainChargingTime(full));
    }

    private static BatteryInfo info(int level, int plugged) {
        BatteryInfo info = new BatteryInfo();
        info.setLevel(level);
        info.setScale(100);
        info.setPlugged(plugged);
        return info;
    }

    @Test
    public void applyingModesChangesTheSettings() {
        // Master sync is on, so the built-in mode can be seen turning it off.
        ContentResolver.setMasterSyncAutomatically(true);
        // A saved user mode with auto brightness and sync. It is listed after the built-in rows
        // and applied at the end of the test.
        PowerMode office = PowerMode.builder(app);
        office.setName("Office");
        office.setAutoBrightness(true);
        office.setSyncData(true);
        new ModeTable().save(office);
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        // Wi-Fi on, Bluetooth on and a silent ringer, each set so that applying the built-in mode
        // visibly changes it.
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ListView list = modeTab();
        // Rows 0 to 2 are built-in modes, and row 2 is the one applied here.
        assertEquals("Super saving", title(list, 2));
        list.performItemClick(list.getChildAt(2), 2, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Confirming in the popup applies the mode.
        popup.findViewById(R.id.btn_popup_mode_detail_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Expected after applying it: brightness 2 in manual mode (0), a 15000 ms screen timeout,
        // both radios off and the normal ringer.
        assertEquals(2, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The applied mode's id, -3 for this built-in mode, is stored as a setting. Its row shows
        // the check mark and row 0 does not.
        assertEquals(-3, SettingManager.get().getInt("apply_mode_id", -1));
        assertTrue(list.getChildAt(2).findViewById(R.id.iv_mode_checkbox).isSelected());
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_mode_checkbox).isSelected());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // back on the screen: the current-settings mode holds the settings now in force
        main.pause().resume();
        assertFalse(((PowerMode) list.getAdapter().getItem(0)).getWifi());

        // a mode with auto brightness and sync on
        list.performItemClick(list.getChildAt(3), 3, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_mode_detail_confirm).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Applying Office turns master sync back on.
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void newModeIsSavedAndListed() {
        ((WifiManager) app.getSystemService(WifiManager.class)).setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        ListView list = modeTab();
        // The right action in the tab's title bar opens ModeDetailActivity for a new mode.
        TestDevice.rightAction((View) list.getParent()).performClick();
        ModeDetailActivity detail = followToDetail();
        assertEquals(ModeDetailActivity.ACTION_TYPE_NEW, detail.getIntent().getIntExtra("action_type", -1));
        EditText name = (EditText) detail.findViewById(R.id.mode_detail_value);
        assertTrue(name.isEnabled());
        ListView rows = (ListView) detail.findViewById(R.id.mode_detail_content);
        // A new mode shows nine setting rows and an editable name field.
        assertEquals(9, rows.getAdapter().getCount());
        name.setText("Night");
        // the Wi-Fi row switched on; the timeout row opens its dialog
        rows.performItemClick(rows.getChildAt(4), 4, 0);
        // the Bluetooth row's switch itself
        rows.getChildAt(5).findViewById(R.id.xsb_list_item_mode_detail_status).performClick();
        // Row 2 is the screen timeout. Item 1 of its chooser dialog gives 30s, saved as 30000 ms.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        ListView timeouts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.xlv_dialog_screen_timeout_chooser);
        timeouts.performItemClick(timeouts.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("30s", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_list_item_mode_detail_result)).getText().toString());
        // The quick button saves the mode, shows a toast and finishes the detail screen.
        detail.findViewById(R.id.btn_quick_btn).performClick();
        assertEquals("Mode saved", ShadowToast.getTextOfLatestToast());
        backToMain(detail);
        // The new mode becomes the fourth row: a USER mode with the chosen timeout and both radios
        // on.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Night", ((TextView) list.getChildAt(3).findViewById(R.id.tv_mode_title)).getText().toString());
        PowerMode saved = (PowerMode) list.getAdapter().getItem(3);
        assertEquals(PowerMode.ModeType.USER, saved.getModeType());
        assertEquals(30000, saved.getScreenTimeout());
        assertTrue(saved.getWifi());
        assertTrue(saved.getBluetooth());
    }

    @Test
    public void modeIsDeleted() {
        // A saved mode, so the list has one user row after the three built-in ones.
        PowerMode mode = PowerMode.builder(app);
        mode.setName("Office");
        new ModeTable().save(mode);
        ListView list = modeTab();
        assertEquals("Office", title(list, 3));
        // The edit icon opens the detail screen filled in from that mode.
        list.getChildAt(3).findViewById(R.id.iv_mode_edit).performClick();
        ModeDetailActivity detail = followToDetail();
        assertEquals("Office", ((EditText) detail.findViewById(R.id.mode_detail_value)).getText().toString());
        // The right action of the detail screen asks for confirmation. The first button in the
        // dialog's custom button layout confirms the delete.
        TestDevice.rightAction(detail.getWindow().getDecorView()).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((ViewGroup) prompt.findViewById(R.id.ll_dialog_button_custom_btn_layout)).getChildAt(0).performClick();
        backToMain(detail);
        // Both the adapter and the rendered list drop back to the three built-in rows, and the
        // mode table is empty.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, list.getChildCount());
        assertTrue(new ModeTable().getAll().isEmpty());
    }
}
