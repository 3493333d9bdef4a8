/*
 * Starts the app, opens the MANAGE tab and checks its two ranking lists and the per-app detail
 * screen against a stubbed battery statistics service that Robolectric's ShadowServiceManager
 * serves under BatteryStats.SERVICE_NAME. setUp resets TestDevice, loads the test power profile
 * and installs two apps with their uids and labels. Each test then builds a process table file
 * naming both packages before the main activity starts. The rows and tags helpers read the
 * TextViews of each list child, so the assertions see only rows the ListView has laid out.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryConsumer;
import android.os.BatteryStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.app.IBatteryStats;
import com.nordaria.powermaster.activity.AppPowerDetailActivity;
import com.nordaria.powermaster.activity.DevActivity;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.component.PowerRankTwoBtnView;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.stub.DeviceBatteryStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * MANAGE tab (J23) and the app power detail screen (J7), reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageTabTest {

    /**
     * Application context used for string lookups, set again in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        app = RuntimeEnvironment.getApplication();
        DeviceBatteryStats.loadTestPowerProfile(app);
        TestDevice.installApp("com.example.alpha", 10051, "Alpha");
        TestDevice.installApp("com.example.beta", 10052, "Beta");
    }

    @Test
    public void rankingListsFromDeviceStatsAndAppDetailStops() throws Exception {
        // The returned file is kept so the stop step below can read back which packages are still
        // listed.
        File ps = TestDevice.psTable("com.example.alpha", "com.example.beta");
        // Uid power 50, 40 and 10 sum to 100, so the expected shares equal the raw numbers:
        // 50.00%, 40.00% and 10.00%. Uid 1000 is the row expected as Android System with the
        // System tag. The device components 60, 30 and 10 likewise give the hardware list's
        // 60.00%, 30.00% and 10.00%.
        ShadowServiceManager.addBinderService(BatteryStats.SERVICE_NAME, IBatteryStats.class,
                new DeviceBatteryStats().putUidPower(1000, 50).putUidPower(10051, 40).putUidPower(10052, 10)
                        .putDevicePower(BatteryConsumer.POWER_COMPONENT_SCREEN, 60)
                        .putDevicePower(BatteryConsumer.POWER_COMPONENT_WIFI, 30)
                        .putDevicePower(BatteryConsumer.POWER_COMPONENT_IDLE, 10));
        Activity main = openManageTab();

        TestDevice.waitFor(() -> main.findViewById(R.id.lv_manage_soft_rank) != null);
        ListView soft = main.findViewById(R.id.lv_manage_soft_rank);
        String running = app.getString(R.string.proc_status_running);
        // The wait needs the second row's status to read running as well as three rows, so the
        // name, percent and tag checks below run on filled rows.
        TestDevice.waitFor(() -> soft.getChildCount() == 3 && running.equals(
                ((TextView) soft.getChildAt(1).findViewById(R.id.tv_status)).getText().toString()));
        assertEquals(List.of("Android System 50.00%", "Alpha 40.00%", "Beta 10.00%"), rows(soft));
        assertEquals(List.of("System", "User", "User"), tags(soft));

        // A row of the app list opens the detail screen; stop goes to the root shell.
        soft.getChildAt(1).performClick();
        Activity screen = TestDevice.follow(AppPowerDetailActivity.class).get();
        assertEquals("Alpha", text(screen, R.id.tv_app_power_detail_name));
        assertTrue(text(screen, R.id.tv_app_power_detail_percent).contains("40.00"));
        assertEquals(running, text(screen, R.id.tv_app_power_detail_status));
        // Stopping Alpha must change the status text and remove Alpha from the process table file,
        // while Beta stays listed.
        screen.findViewById(R.id.sb_app_power_detail_stop).performClick();
        assertEquals(app.getString(R.string.proc_status_stopped), text(screen, R.id.tv_app_power_detail_status));
        String table = new String(Files.readAllBytes(ps.toPath()));
        assertFalse(table.contains("com.example.alpha"));
        assertTrue(table.contains("com.example.beta"));

        // The hardware list: screen, Wi-Fi and idle at 6:3:1.
        find(main.getWindow().getDecorView(), PowerRankTwoBtnView.class).getChildAt(1).performClick();
        // The second child of the two-button switch selects the hardware list, which is then read
        // by its own id from the main activity.
        ListView hard = main.findViewById(R.id.lv_manage_hard_rank);
        TestDevice.waitFor(() -> hard.getChildCount() == 3);
        assertEquals(List.of(app.getString(R.string.common_system_name_screen) + " 60.00%",
                app.getString(R.string.common_system_name_wifi) + " 30.00%",
                app.getString(R.string.common_system_name_idle) + " 10.00%"), rows(hard));
    }

    @Test
    public void noStatsServiceListsRunningAppsWithoutPercent() throws Exception {
        TestDevice.psTable("com.example.alpha", "com.example.beta");
        // With the service unavailable there are no shares, so each row hides its percent view and
        // rows() returns bare labels.
        ShadowServiceManager.setServiceAvailability(BatteryStats.SERVICE_NAME, false);
        Activity main = openManageTab();

        TestDevice.waitFor(() -> main.findViewById(R.id.lv_manage_soft_rank) != null);
        ListView soft = main.findViewById(R.id.lv_manage_soft_rank);
        TestDevice.waitFor(() -> soft.getChildCount() == 2);
        List<String> rows = rows(soft);
        // The list order is not asserted here, so the labels are sorted by natural order before
        // comparing.
        rows.sort(null);
        assertEquals(List.of("Alpha", "Beta"), rows);
        assertEquals(List.of("User", "User"), tags(soft));
        // a user app's detail screen uninstalls it
        soft.getChildAt(0).performClick();
        Activity screen = TestDevice.follow(AppPowerDetailActivity.class).get();
        screen.findViewById(R.id.sb_app_power_detail_uninstall).performClick();
        // ACTION_DELETE is the platform's uninstall request, and only the action is checked, not
        // the target package.
        assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());

        // the Dev screen's battery helper finds no service and lists nothing
        IntentProxy.link(app, "xjj_inner_scheme://dev");
        // Child 7 of the Dev screen's container is clicked with nothing asserted after it. This
        // step passes as long as the click returns without throwing while no stats service exists.
        DevActivity dev = TestDevice.follow(DevActivity.class).get();
        ((ViewGroup) dev.findViewById(R.id.al_container)).getChildAt(7).performClick();
    }

    /** Start, then a tap on the MANAGE tab. */
    private Activity openManageTab() {
        MainTabActivity main = TestDevice.startMain().get();
        TestDevice.openTab(main, MainTabActivity.TabType.MANAGE_TAB);
        return main;
    }

    /** Each shown row as "name percent", the percent left out when hidden. */
    private static List<String> rows(ListView list) {
        // For a row named Alpha with a visible percent "40.00%" the entry is "Alpha 40.00%". With
        // the percent view hidden, the entry is just "Alpha".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView percent = row.findViewById(R.id.tv_percent);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText()
                    + (percent.getVisibility() == View.VISIBLE ? " " + percent.getText() : ""));
        }
        return rows;
    }

    /** Each shown row's System / User tag. */
    private static List<String> tags(ListView list) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tags.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_type)).getText().toString());
        }
        return tags;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first pre-order search: the root itself is tested first, then each child subtree
        // in index order, and the first match wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
