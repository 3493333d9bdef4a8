/*
 * Robolectric tests that drive the SMART tab and the screens its rows open, checking lock-screen
 * saving, night mode alarms, the auto-kill rules, the auto-start switch, CPU deep saving and the
 * wave monitor. Each test resets TestDevice and sets its battery, then either starts the main
 * screen on the SMART tab or opens one row's screen, keeping that screen's controller in
 * screenController. Work the app hands to TempThreadManager runs off the main thread, so settle()
 * follows every action that starts it. Effects are read back from the files named by XJJ_PS_TABLE:
 * the process table for what still runs, and its ".pm" sibling for the package manager commands
 * issued.
 */
package com.nordaria.powermaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaria.lib.component.GridLayout;
import com.nordaria.lib.component.WaveFormView;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.cpu.CpuInfoManager;
import com.nordaria.powermaster.mgr.AutoKillManager;
import com.nordaria.powermaster.mgr.AutoStartManager;
import com.nordaria.powermaster.mgr.SettingManager;
import com.nordaria.powermaster.mgr.WhiteListAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMART tab: lock-screen saving, auto-start manager, night mode, CPU deep saving, wave monitor. */
@RunWith(RobolectricTestRunner.class)
public class SmartTabTest {

    private static final String MUSIC = "com.example.music";
    private static final String MAPS = "com.example.maps";
    private static final String CHAT = "com.example.chat";
    private static final String SELF = "com.nordaria.powermaster";

    /**
     * Captured per test instance, before any test changes it, so tearDown can undo the default
     * zone that startNightModeAt installs.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;
    private ActivityController<? extends Activity> screenController;

    @Before
    public void setUp() throws Exception {
        // Clears whatever device state the previous test left behind. Battery: 76 %, unplugged,
        // 315 tenths of a degree (the 31.5 °C the wave test relies on), 3900 mV.
        TestDevice.reset();
        TestDevice.battery(76, 0, 315, 3900);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Without this, a shifted zone from a night mode test would change the local times every
        // later test computes.
        TimeZone.setDefault(zone);
    }

    @Test
    public void lockScreenSavingStopsBackgroundAppsOnScreenOff() throws Exception {
        TestDevice.installApp(MUSIC, 10061, "Music");
        TestDevice.installApp(CHAT, 10063, "Chat");
        TestDevice.psTable(SELF, MUSIC, CHAT);
        ListView rows = startSmartTab().findViewById(R.id.lv_settings_content);

        ((ViewGroup) rows.getChildAt(3)).findViewById(R.id.xsb_list_item_setting_status).performClick();
        settle();
        assertTrue(SettingManager.get().getBoolean("auto_opt_when_screen_off", false));

        // With the flag on, a screen-off broadcast triggers a kill; only this app's own package
        // may remain in the table.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertEquals(Arrays.asList(SELF), running());
    }

    @Test
    public void nightModeWindowAcrossMidnightArmsAtTwoTen() throws Exception {
        TestDevice.installApp(MUSIC, 10061, "Music");
        TestDevice.psTable(SELF, MUSIC);
        // At about 02:10 the 23:00–07:00 window is already open, so its start lies on the previous
        // day (days = -1) and its end later today.
        List<ShadowAlarmManager.ScheduledAlarm> set = startNightModeAt(2, 10); // 23:00 yesterday to 07:00 today
        assertEquals(secondsAt(0, 7), alarm(set, "NIGHT_MODE_CANCEL").triggerAtTime / 1000);
        assertEquals(secondsAt(-1, 23), alarm(set, "NIGHT_MODE_TRIGGER").triggerAtTime / 1000);

        // Firing the trigger schedules the repeating timer, so the timer is looked up in a fresh
        // alarm list; `set` was captured before it existed.
        alarm(set, "NIGHT_MODE_TRIGGER").operation.send();
        settle();
        alarm(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms(), "NIGHT_MODE_TIMER")
                .operation.send();
        settle();
        assertEquals(Arrays.asList(SELF), running());
    }

    @Test
    public void nightModeWindowSetInTheAfternoonArmsTonight() throws Exception {
        // At 15:00 the window has not begun, so both alarms move forward: start at 23:00 today,
        // end at 07:00 tomorrow.
        List<ShadowAlarmManager.ScheduledAlarm> set = startNightModeAt(15, 0); // 23:00 today to 07:00 tomorrow
        assertEquals(secondsAt(0, 23), alarm(set, "NIGHT_MODE_TRIGGER").triggerAtTime / 1000);
        assertEquals(secondsAt(1, 7), alarm(set, "NIGHT_MODE_CANCEL").triggerAtTime / 1000);
    }

    @Test
    public void autoKillSparesFrontWhiteListedAndSelf() throws Exception {
        TestDevice.installApp(MUSIC, 10061, "Music");
        TestDevice.installApp(MAPS, 10062, "Maps");
        TestDevice.installApp(CHAT, 10063, "Chat");
        startSmartTab();
        TestDevice.psTable(SELF, MUSIC, MAPS, CHAT);
        // Maps is reported as a foreground process and Chat is whitelisted. Of the four table
        // entries only Music may be stopped, so the table keeps Self, Maps and Chat in their
        // order.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(MAPS, 1401, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(front));
        WhiteListAppManager.get().saveWhiteApp(CHAT);

        AutoKillManager.get().kill(true);
        settle();
        assertEquals(Arrays.asList(SELF, MAPS, CHAT), running());
    }

    @Test
    public void autoStartSwitchSendsPmCommands() throws Exception {
        // Only Music holds RECEIVE_BOOT_COMPLETED, so the auto-start list shows exactly one row
        // although Chat is installed too.
        ActivityInfo boot = musicWithBootReceivers();
        Activity screen = openRow(0);
        ListView list = screen.findViewById(R.id.xlv_auto_start_manager_content);
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Music", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        View state = row.findViewById(R.id.btn_state);
        View on = state.findViewById(R.id.tv_switch_btn_on);
        assertEquals(View.VISIBLE, on.getVisibility()); // starts itself

        // Cancel on the root prompt: the switch shows its old state, nothing is run
        state.performClick();
        // Button 1 of the prompt is the cancel choice. lines() yields an empty list for a missing
        // file, so zero lines means no pm command ran at all.
        rootPromptButton(1).performClick();
        settle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_switch_btn_on).getVisibility());
        File pm = new File(System.getenv("XJJ_PS_TABLE") + ".pm");
        assertEquals(0, lines(pm).size());

        // The row's views are fetched from the list again instead of reusing the earlier
        // reference.
        state = list.getChildAt(0).findViewById(R.id.btn_state);
        state.performClick();
        rootPromptButton(0).performClick();
        settle();
        // Confirming disables every receiver of Music, the second one as well, not only the one
        // with the boot filter, in that order.
        assertEquals(Arrays.asList("pm disable " + MUSIC + "/" + boot.name,
                "pm disable " + MUSIC + "/" + MUSIC + ".SyncReceiver"), lines(pm));
        assertTrue(SettingManager.get().getBoolean("enable_root", false));
        // root enabled now: a later flip runs the root check and applies at once
        state.performClick();
        settle();
        // No prompt this time; the two enable commands follow the two disable lines already in the
        // file, at indexes 2 and 3.
        assertEquals(Arrays.asList("pm enable " + MUSIC + "/" + boot.name,
                "pm enable " + MUSIC + "/" + MUSIC + ".SyncReceiver"), lines(pm).subList(2, 4));
    }

    @Test
    public void autoStartSwitchAppliesWhenRootIsKnown() throws Exception {
        ActivityInfo boot = musicWithBootReceivers();
        // the boot receiver also listens to a second tier's action
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(MUSIC, boot.name),
                new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        // Once root has been confirmed here, the switch applies without a prompt, as the absence
        // of any rootPromptButton call shows.
        ShellManager.get().hasRootAbility(); // another screen's root check succeeded
        ListView list = openRow(0).findViewById(R.id.xlv_auto_start_manager_content);
        settle();
        list.getChildAt(0).findViewById(R.id.btn_state).performClick();
        settle();
        // The extra filter adds no command: each component is still disabled exactly once.
        assertEquals(Arrays.asList("pm disable " + MUSIC + "/" + boot.name,
                "pm disable " + MUSIC + "/" + MUSIC + ".SyncReceiver"),
                lines(new File(System.getenv("XJJ_PS_TABLE") + ".pm")));
        assertFalse(AutoStartManager.get().getBootComponentsAbility(MUSIC));
    }

    @Test
    public void autoStartPromptConfirmedButRootRefusedChangesNothing() throws Exception {
        musicWithBootReceivers();
        // An existing ".deny" file, even empty, makes su refuse, so confirming the prompt must end
        // in the failure toast, root left off and the switch unchanged.
        Files.writeString(new File(System.getenv("XJJ_PS_TABLE") + ".deny").toPath(), ""); // su refuses
        ListView list = openRow(0).findViewById(R.id.xlv_auto_start_manager_content);
        settle();
        list.getChildAt(0).findViewById(R.id.btn_state).performClick();
        rootPromptButton(0).performClick();
        settle();
        assertEquals(app.getString(R.string.root_info_request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingManager.get().getBoolean("enable_root", false));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_switch_btn_on).getVisibility());
    }

    /** Music with a boot receiver and a second receiver; Chat without the boot permission. */
    private ActivityInfo musicWithBootReceivers() {
        TestDevice.installApp(MUSIC, 10061, "Music", "android.permission.RECEIVE_BOOT_COMPLETED");
        TestDevice.installApp(CHAT, 10063, "Chat");
        // receiver() builds the full class name from the package, so these names are
        // com.example.music.BootReceiver and com.example.music.SyncReceiver.
        ActivityInfo boot = receiver(MUSIC, ".BootReceiver");
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(boot);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver(MUSIC, ".SyncReceiver"));
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(MUSIC, boot.name),
                new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        return boot;
    }

    /**
     * Takes the latest dialog and returns one child of its custom button row; these tests use 0 as
     * confirm and 1 as cancel. Fails at once if that dialog is no longer showing.
     */
    private static View rootPromptButton(int which) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return ((ViewGroup) prompt.findViewById(R.id.ll_dialog_button_custom_btn_layout)).getChildAt(which);
    }

    @Test
    public void nightModeArmsAlarmsFromSavedWindowAndTimerKillsInside() throws Exception {
        TestDevice.installApp(MUSIC, 10061, "Music");
        TestDevice.psTable(SELF, MUSIC);
        Activity screen = openRow(1);
        screen.findViewById(R.id.xsb_night_mode_switch_state).performClick();
        settle();
        assertTrue(SettingManager.get().getBoolean("night_mode_enable", false));
        Calendar now = Calendar.getInstance();
        // One hour either side of now, clamped to 0..23 so the window never crosses midnight; at
        // 23:xx it becomes 22:00 - 23:59.
        int startHour = Math.max(0, now.get(Calendar.HOUR_OF_DAY) - 1);
        int endHour = Math.min(23, now.get(Calendar.HOUR_OF_DAY) + 1);
        android.widget.TimePicker start = screen.findViewById(R.id.xtp_night_mode_start_time_picker);
        android.widget.TimePicker end = screen.findViewById(R.id.xtp_night_mode_end_time_picker);
        start.setHour(startHour);
        start.setMinute(0);
        end.setHour(endHour);
        end.setMinute(59);
        // With the current hour at 14, this expects "13:00 - 15:59", the text the screen shows for
        // the picked window.
        String window = String.format("%02d:00 - %02d:59", startHour, endHour);
        assertEquals(window, ((TextView) screen.findViewById(R.id.tv_night_mode_switch_time)).getText().toString());

        // Pausing through the controller kept by openRow arms exactly two alarms, start and end of
        // the saved window.
        screenController.pause(); // leaving the screen arms the alarms of the saved window
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, startHour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        // The Calendar keeps the current milliseconds after SECOND is set to 0, so both sides are
        // compared in whole seconds.
        assertEquals(at.getTimeInMillis() / 1000, alarm(set, "NIGHT_MODE_TRIGGER").triggerAtTime / 1000);
        at.set(Calendar.HOUR_OF_DAY, endHour);
        at.set(Calendar.MINUTE, 59);
        assertEquals(at.getTimeInMillis() / 1000, alarm(set, "NIGHT_MODE_CANCEL").triggerAtTime / 1000);

        alarm(set, "NIGHT_MODE_TRIGGER").operation.send(); // AlarmReceiver starts the 10-minute timer
        settle();
        ShadowAlarmManager.ScheduledAlarm timer = alarm(alarms.getScheduledAlarms(), "NIGHT_MODE_TIMER");
        // Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
        assertEquals(10 * 60 * 1000L, timer.interval);
        timer.operation.send();
        settle();
        assertEquals(Arrays.asList(SELF), running());
    }

    @Test
    public void cpuGridShowsCoresAndScreenOffSwitchesGovernor() throws Exception {
        // Three cores at 1800000 and 1200000 kHz and one at 0; the grid shows them as 1.8GHz,
        // 1.2GHz and Sleeping.
        File cpu = TestDevice.cpus(1800000, 1200000, 0);
        Files.createDirectories(cpu.toPath().resolve("cpu0/cpufreq/stats"));
        Files.writeString(cpu.toPath().resolve("cpu0/cpufreq/stats/total_trans"), "42\n");
        Activity screen = openRow(2);
        // cpu0's cpufreq stats are read with the core tree
        assertEquals(42, CpuInfoManager.get().getCpu().getCells().stream().filter(c -> c.getName().equals("cpu0"))
                .findFirst().get().getNode("cpufreq").getNode("stats").getInt("total_trans", 0));
        GridLayout grid = screen.findViewById(R.id.gl_cpu_monitor);
        assertEquals(3, grid.getChildCount());
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_cpu_name)).getText() + " "
                    + ((TextView) grid.getChildAt(i).findViewById(R.id.tv_cpu_status)).getText());
        }
        // Sorted because only the set of cells is checked, not the order the grid lays them out
        // in.
        cells.sort(null);
        assertEquals(Arrays.asList("cpu0 1.8GHz", "cpu1 1.2GHz", "cpu2 Sleeping"), cells);

        // 2000000 kHz shows as 2.0GHz after the main looper runs a minute of the screen's periodic
        // refresh.
        Files.writeString(cpu.toPath().resolve("cpu0/cpufreq/scaling_cur_freq"), "2000000\n");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(statuses(grid).contains("2.0GHz"));

        screen.findViewById(R.id.xsb_cpu_switch_state).performClick();
        settle();
        // Enabling the switch saves the governor found on the cores, here interactive, before
        // anything changes it.
        assertEquals("interactive", SettingManager.get().getString("cpu_original_scaling_governor"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertEquals("powersave", governor(cpu, 0));
        assertEquals("powersave", governor(cpu, 1));
        // Turning the switch off and on while the cores are on powersave must not overwrite the
        // saved original with powersave.
        screen.findViewById(R.id.xsb_cpu_switch_state).performClick(); // off and on: the original stays
        screen.findViewById(R.id.xsb_cpu_switch_state).performClick();
        settle();
        assertEquals("interactive", SettingManager.get().getString("cpu_original_scaling_governor"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        // Screen on writes the saved governor back; cores 0 and 1 are the ones checked here, the
        // cores given frequencies.
        assertEquals("interactive", governor(cpu, 0));
        assertEquals("interactive", governor(cpu, 1));
    }

    @Test
    public void gridRowsAdvanceByTheirOwnTallestChild() {
        GridLayout grid = new GridLayout(app, null);
        // Five children, tall, tall, then three short, in a 200 px wide grid measured with no
        // height limit.
        for (int height : new int[] {100, 100, 20, 20, 20}) {
            View child = new View(app);
            child.setMinimumHeight(height);
            grid.addView(child);
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 200, grid.getMeasuredHeight());
        // The numbers fit two children per row: rows of 100, 20 and 20 give 140, and the fifth
        // child starts at 100 + 20 = 120. Using one height for every row would give 300.
        assertEquals(140, grid.getMeasuredHeight());
        assertEquals(120, grid.getChildAt(4).getTop());
        assertEquals(140, grid.getChildAt(4).getBottom());
    }

    @Test
    public void waveMonitorPlotsSampleAndSharesChart() throws Exception {
        Activity screen = openRow(4);
        // One second of looper time yields exactly one sample.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WaveFormView temper = screen.findViewById(R.id.wfv_temper_monitor);
        assertEquals(1, temper.getCount());
        float[] stats = temper.getStatistics();
        assertTrue(stats[0] > 0); // a thermal file's reading, or battery 31.5 °C plus CPU and current shares

        screen.findViewById(R.id.xbtn_temper_share).performClick();
        settle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        ((ViewGroup) share.findViewById(R.id.ll_dialog_button_custom_btn_layout)).getChildAt(1).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.length() > 0);
        // With one sample the average, maximum and minimum are the same value, all formatted to
        // two decimals.
        String avg = String.format("%.2f", stats[0]);
        // The share text itself is the assertion message, so a failure prints what was actually
        // sent.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).contains("average " + avg + "°C, max " + avg
                        + "°C, min " + avg + "°C"));

        // no current files: the charge current is 0 unplugged, then USB's default 500 mA
        WaveFormView charge = screen.findViewById(R.id.wfv_charge_electric_monitor);
        // Unplugged with no current files, the first charge sample is 0 mA.
        assertEquals(0f, charge.getStatistics()[0], 0.01f);
        // Plugging into USB and running one more second adds a 500 mA sample.
        TestDevice.battery(76, BatteryManager.BATTERY_PLUGGED_USB, 315, 3900);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(500f, charge.getStatistics()[1], 0f);

        // the wave is scaled to the measured size: its newest segment ends inside the chart
        Canvas canvas = new Canvas(Bitmap.createBitmap(temper.getWidth(), temper.getHeight(), Bitmap.Config.ARGB_8888));
        temper.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        ShadowCanvas.LinePaintHistoryEvent wave = drawn.getDrawnLine(drawn.getLinePaintHistoryCount() - 1);
        assertTrue(temper.getCount() > 1 && wave.startX > 0 && wave.stopX <= temper.getWidth());
    }

    // ~ the user's path: splash, main screen, SMART tab, a row of it

    private MainTabActivity startSmartTab() {
        // Starts from the launcher path, switches to the SMART tab and gives its list a second of
        // looper time to fill.
        MainTabActivity main = TestDevice.startMain().get();
        TestDevice.openTab(main, MainTabActivity.TabType.SMART_TAB);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    private Activity openRow(int row) throws Exception {
        ListView rows = startSmartTab().findViewById(R.id.lv_settings_content);
        // The row click only starts an intent, so the screen is built by hand from the intent's
        // class name; setup() takes it through create, start and resume.
        rows.getChildAt(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Kept in the field so a test can later pause the same screen.
        screenController = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return screenController.get();
    }

    /** Runs the main looper until the app's background threads (TempThreadManager) have been quiet a while. */
    private static void settle() throws Exception {
        // The executor is private, so reflection reaches it to watch its active count and queue.
        Field f = TempThreadManager.class.getDeclaredField("mExecutor");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(TempThreadManager.get());
        // Up to 200 rounds of 50 ms, about ten seconds; it stops after three quiet rounds in a
        // row, and any busy round resets the count to 0.
        for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
            Thread.sleep(50);
            // Idling the main looper each round runs results the background work posts back, which
            // may queue further work.
            ShadowLooper.idleMainLooper();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Packages in the root shell stand-in's process table, in table order. */
    private static List<String> running() {
        List<String> pkgs = new ArrayList<>();
        for (String line : lines(new File(System.getenv("XJJ_PS_TABLE")))) {
            // Whitespace-split columns of a ps row; the ninth column is the process name. Rows
            // whose name has no dot are skipped.
            String[] f = line.trim().split("\\s+");
            if (f[8].contains(".")) {
                pkgs.add(f[8]);
            }
        }
        return pkgs;
    }

    private static List<String> lines(File f) {
        try {
            // A missing file and a read error both give an empty list, so callers cannot tell them
            // apart.
            return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static ActivityInfo receiver(String pkg, String name) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + name;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        return ai;
    }

    /**
     * Sets a default zone, whole minutes from UTC, in which the local time is now about hour:minute,
     * enables night mode from 23:00 to 07:00 and starts the SMART tab, which arms the alarms.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> startNightModeAt(int hour, int minute) throws Exception {
        // Picks the offset that makes local time equal hour:minute now, wrapped into [-12 h, 12
        // h). If UTC is 20:40 and the target is 02:10: 2:10 − 20:40 = −18:30, +12 h = −6:30,
        // floorMod 24 h = 17:30, −12 h = +5:30.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() + 43200000L, 86400000L)
                - 43200000L;
        // Integer division cuts the offset to whole minutes, so local time can trail the target by
        // less than a minute. The zone's ID is just the text hour:minute.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset / 60000 * 60000), hour + ":" + minute));
        SettingManager.get().setBoolean("night_mode_enable", true);
        // Stored as start hour, start minute, end hour, end minute: 23:00 to 07:00.
        SettingManager.get().setMultipleValues("night_mode_start_and_end_time_zone", 23, 0, 7, 0);
        startSmartTab();
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Seconds since the epoch at hour:00 local time, days from today. */
    private static long secondsAt(int days, int hour) {
        // Uses the current default zone, so after startNightModeAt it counts in the shifted local
        // time.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        return at.getTimeInMillis() / 1000;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(List<ShadowAlarmManager.ScheduledAlarm> alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            // Matched on the end of the action; returns null when no alarm matches, so the caller
            // then fails with a NullPointerException.
            if (shadowOf(a.operation).getSavedIntent().getAction().endsWith(action)) {
                return a;
            }
        }
        return null;
    }

    private static List<String> statuses(GridLayout grid) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            s.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_cpu_status)).getText().toString());
        }
        return s;
    }

    private static String governor(File cpu, int core) throws Exception {
        // Reads the governor file of one core, trimmed of its trailing newline.
        return Files.readString(cpu.toPath().resolve("cpu" + core + "/cpufreq/scaling_governor")).trim();
    }
}
