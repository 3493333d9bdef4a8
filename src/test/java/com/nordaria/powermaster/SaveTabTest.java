/*
 * Exercises the SAVE tab: battery figures and the remaining-time estimate driven by
 * TestDevice.battery broadcasts, the optimise screen's one-key stop, the white list screen and the
 * more menu. Time moves forward only through ShadowLooper.idleMainLooper, so each reading's timing
 * is set by the idles between broadcasts. Lookups walk view trees through views(), which collects
 * matches in pre-order. appIcon identifies an app by the RunningAppInfo kept under the
 * list_item_data tag.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.OptSolutionActivity;
import com.nordaria.powermaster.activity.SettingsActivity;
import com.nordaria.powermaster.activity.WhiteListAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** SAVE tab jobs: battery figures and remaining time, one-key save, the white list and the more menu. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nordaria.powermaster.battery.mgr") // its clock follows the looper's
public class SaveTabTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
    }

    @Test
    public void batteryFiguresFromBroadcast() throws Exception {
        MainTabActivity main = TestDevice.startMain().get();
        // The first, third and fourth arguments map to the figures asserted below: 57 gives "57%",
        // 312 tenths of a degree give "31.2°C" and 3987 millivolts round to "4.0V". The default
        // rule of 20 minutes per percent above 5 gives (57 - 5) x 20 = 1040 minutes, shown as
        // 17h20min.
        TestDevice.battery(57, 0, 312, 3987);
        // The broadcast is handled and drawn only once the main looper runs its queued work.
        ShadowLooper.idleMainLooper();

        ViewGroup stats = main.findViewById(R.id.bsv_content);
        assertEquals("57%", value(stats, 0));
        assertEquals("31.2°C", value(stats, 1));
        assertEquals("4.0V", value(stats, 2));
        assertEquals(main.getString(R.string.save_available_time) + "17h20min", remainText(main));

        // a broadcast while the CHARGE tab is shown is drawn on coming back
        TestDevice.openTab(main, MainTabActivity.TabType.CHARGE_TAB);
        // While CHARGE is shown nothing is asserted. The new values, with 300 tenths as "30.0°C",
        // are checked only after switching back to SAVE.
        TestDevice.battery(55, 0, 300, 3900);
        ShadowLooper.idleMainLooper();
        TestDevice.openTab(main, MainTabActivity.TabType.SAVE_TAB);
        assertEquals("55%", value(stats, 0));
        assertEquals("30.0°C", value(stats, 1));
    }

    @Test
    public void remainingTimeRuleDefaultLearnedExhausted() throws Exception {
        MainTabActivity main = TestDevice.startMain().get();
        String left = main.getString(R.string.save_available_time);
        // default: 20 min per percent above 5 %
        TestDevice.battery(30, 0, 300, 3900);
        ShadowLooper.idleMainLooper();
        // (30 - 5) x 20 = 500 minutes, displayed as 8h20min.
        assertEquals(left + "8h20min", remainText(main));

        // learned: 7 % to 6 % in 8 min gives 8 min per percent
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        TestDevice.battery(7, 0, 300, 3700);
        ShadowLooper.idleMainLooper(8, TimeUnit.MINUTES);
        TestDevice.battery(6, 0, 300, 3690);
        ShadowLooper.idleMainLooper();
        // At 6 % one percent remains above 5 %, and at the learned 8 minutes per percent that
        // gives 8min.
        assertEquals(left + "8min", remainText(main));

        // exhausted: 4 min later, still at 6 %, 4 min are left
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        TestDevice.battery(6, 0, 300, 3680);
        ShadowLooper.idleMainLooper();
        // Four looper minutes later, still at 6 %, the label is expected to show the exhausted
        // warning instead of a time.
        assertEquals(main.getString(R.string.save_power_exhausted_warning), remainText(main));
    }

    @Test
    public void oneKeyDoneStopsAppsNotOnTheWhiteList() throws Exception {
        TestDevice.installApp("com.example.one", 10051, "One");
        TestDevice.installApp("com.example.two", 10052, "Two");
        File table = TestDevice.psTable("com.example.one", "com.example.two");
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts on so the wait below can see the one-key run turn it off.
        shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
        ActivityController<OptSolutionActivity> opt = openOptSolution(TestDevice.startMain().get());

        // a long press on One opens its settings and is consumed: the release toggles no white-list state
        assertTrue(appIcon(opt.get(), "com.example.one").performLongClick());
        // The long press started the app's settings with a package: data URI. That intent is read
        // from the application shadow.
        assertEquals("package:com.example.one", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Unlike the consumed long press on One, this tap changes Two's white-list state. That is
        // why Two is expected to stay in the table after the stop below, while One leaves it.
        appIcon(opt.get(), "com.example.two").performClick();
        // Each check view is tapped through its parent row rather than the check image itself.
        for (View check : views(opt.get().getWindow().getDecorView(), R.id.iv_list_item_opt_solution_check)) {
            ((View) check.getParent()).performClick();
        }
        // After the pause and resume round trip the test waits for the loading view to hide, so
        // the selections asserted next come from the reloaded list.
        opt.pause().resume();
        waitLoaded(opt.get());
        List<View> checks = views(opt.get().getWindow().getDecorView(), R.id.iv_list_item_opt_solution_check);
        assertEquals(2, checks.size());
        assertTrue(checks.get(0).isSelected() && checks.get(1).isSelected());

        opt.get().findViewById(R.id.btn_quick_btn).performClick();
        // The wait ends only when both effects are visible: One gone from the table and Bluetooth
        // no longer on.
        TestDevice.waitFor(() -> !read(table).contains("com.example.one")
                && bt.getState() != BluetoothAdapter.STATE_ON);
        assertTrue(read(table).contains("com.example.two"));
        // The one-key run is also expected to set the screen-off timeout to 15000 ms, which is 15
        // seconds.
        assertEquals(15000, Settings.System.getInt(opt.get().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void whiteListChangeKeptAfterRestart() throws Exception {
        TestDevice.installApp("com.example.one", 10051, "One");
        TestDevice.installApp("com.example.two", 10052, "Two");
        TestDevice.psTable("com.example.one", "com.example.two");
        ActivityController<OptSolutionActivity> opt = openOptSolution(TestDevice.startMain().get());
        // The right action starts the white list screen. Its intent is captured and reused for
        // each later opening.
        opt.get().onRightActionClick(null);
        Intent whiteList = shadowOf(opt.get()).getNextStartedActivity();
        opt.pause();

        ActivityController<WhiteListAppActivity> white = openWhiteList(whiteList);
        whiteRow(white.get(), "One").findViewById(R.id.btn_state).performClick();
        whiteRow(white.get(), "Two").findViewById(R.id.btn_state).performClick();
        // The pause, stop, destroy sequence ends the screen fully before the optimise screen reads
        // the list again.
        white.pause().stop().destroy();
        // Two is taken off the white list on the optimise screen.
        opt.resume();
        waitLoaded(opt.get());
        appIcon(opt.get(), "com.example.two").performClick();
        opt.pause();

        white = openWhiteList(whiteList);
        // One stays on and Two is off, so the tap on the optimise screen overrode Two's earlier
        // switch on the white list screen.
        assertTrue(isOn(whiteRow(white.get(), "One")));
        assertFalse(isOn(whiteRow(white.get(), "Two")));
        white.pause().stop().destroy();

        // A new process: the app starts again and the screen reads the table.
        TestDevice.reset();
        opt = openOptSolution(TestDevice.startMain().get());
        opt.get().onRightActionClick(null);
        white = openWhiteList(shadowOf(opt.get()).getNextStartedActivity());
        assertTrue(isOn(whiteRow(white.get(), "One")));
        assertFalse(isOn(whiteRow(white.get(), "Two")));
    }

    @Test
    public void moreMenuOpensSettings() throws Exception {
        MainTabActivity main = TestDevice.startMain().get();
        TestDevice.rightAction(main.getWindow().getDecorView()).performClick();
        // The popup is taken as the latest one the application shadow recorded after the
        // right-action tap.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());

        ((View) views(menu.getContentView(), R.id.tv_action_menu_item_title).get(0).getParent()).performClick();
        // Tapping the first item's row, the parent of its title view, must both open Settings and
        // dismiss the popup.
        TestDevice.follow(SettingsActivity.class);
        assertFalse(menu.isShowing());
    }

    private static ActivityController<OptSolutionActivity> openOptSolution(MainTabActivity main) throws Exception {
        // xap_btn leads to the optimise screen. The helper waits for its loading view to hide, so
        // callers see loaded items.
        main.findViewById(R.id.xap_btn).performClick();
        ActivityController<OptSolutionActivity> opt = TestDevice.follow(OptSolutionActivity.class);
        waitLoaded(opt.get());
        return opt;
    }

    private static ActivityController<WhiteListAppActivity> openWhiteList(Intent intent) throws Exception {
        ActivityController<WhiteListAppActivity> white = Robolectric.buildActivity(WhiteListAppActivity.class, intent).setup();
        waitLoaded(white.get());
        return white;
    }

    private static void waitLoaded(Activity activity) throws Exception {
        // Loading counts as done only when lv_loading is GONE; INVISIBLE would keep the wait
        // going.
        TestDevice.waitFor(() -> activity.findViewById(R.id.lv_loading).getVisibility() == View.GONE);
    }

    private static String value(ViewGroup stats, int cell) {
        // Cells are the stats container's children by index, used by the assertions as 0 level, 1
        // temperature and 2 voltage.
        return ((TextView) stats.getChildAt(cell).findViewById(R.id.tv_battery_stats_value)).getText().toString();
    }

    private static String remainText(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_usage_remain_time)).getText().toString();
    }

    private static View appIcon(Activity opt, String pkg) {
        // NO_ID makes views() collect every view under the decor view. Views are matched on the
        // tagged RunningAppInfo's package, not on any label.
        for (View v : views(opt.getWindow().getDecorView(), View.NO_ID)) {
            Object info = v.getTag(R.id.list_item_data);
            if (info instanceof RunningAppInfo && pkg.equals(((RunningAppInfo) info).getPackageName())) {
                return v;
            }
        }
        throw new AssertionError("no icon for " + pkg);
    }

    private static View whiteRow(Activity white, String label) {
        ListView list = white.findViewById(R.id.xlv_white_list_app_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // Only laid-out children of the list are searched, matched by their shown label.
            if (label.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static boolean isOn(View row) {
        // A switch reads as on when its tv_switch_btn_on view is VISIBLE. INVISIBLE or GONE both
        // count as off.
        return row.findViewById(R.id.tv_switch_btn_on).getVisibility() == View.VISIBLE;
    }

    /** Views under root with the given id (all views for NO_ID), in drawing order. */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // NO_ID matches every view, so a call with it returns the whole subtree. The root is added
        // before its children, giving pre-order.
        if (id == View.NO_ID || root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            // The IOException is rethrown unchecked so read() can be called inside the lambda
            // passed to waitFor.
            throw new RuntimeException(e);
        }
    }
}
