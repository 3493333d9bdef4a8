/*
 * Robolectric tests of the app's lower layers: root shell commands and the running-app list drawn
 * from TestDevice's ps table, event dispatch through EventController, the settings database and
 * the one-time start in XjjApp.init, inner links built with QueryParams and followed by
 * IntentProxy, and the naming of battery sippers from their uids. Each test starts from
 * TestDevice.reset(). runningUserApps sorts package names, so assertions do not depend on list
 * order.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryStats;
import android.os.Message;
import android.os.Process;

import com.android.internal.app.IBatteryStats;
import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.ShellManager;
import com.nordaria.lib.utils.ProcUtils;
import com.nordaria.powermaster.activity.WebActivity;
import com.nordaria.powermaster.battery.info.BatterySipperEx;
import com.nordaria.powermaster.battery.mgr.BatteryStatsManager;
import com.nordaria.powermaster.cpu.CpuInfoManager;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;
import com.nordaria.powermaster.mgr.SettingManager;
import com.nordaria.powermaster.stub.DeviceBatteryStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/** The shell stand-in, the database and manager hub, and the inner links and sipper names, as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static final String MUSIC = "com.example.music";
    private static final String CHAT = "com.example.chat";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Issue 3: root check, running apps from the stand-in's ps table, a force-stop through su. */
    @Test
    public void rootShellListsAndStopsRunningApps() throws Exception {
        TestDevice.installApp(MUSIC, 10061, "Music");
        TestDevice.installApp(CHAT, 10063, "Chat");
        // The ps table lists the app itself, both installed apps and a package that is not
        // installed. Only the two installed user apps are expected as running user apps.
        TestDevice.psTable(app.getPackageName(), MUSIC, CHAT, "com.example.notinstalled");

        assertTrue(ShellManager.get().hasRootAbility());
        assertEquals(List.of(CHAT, MUSIC), runningUserApps());
        // A force-stop through su; the next listing no longer has MUSIC.
        assertTrue(ProcUtils.forceStopApp(new String[] {MUSIC}));
        assertEquals(List.of(CHAT), runningUserApps());
    }

    /** The process list's event still reaches the other consumers when one leaves on it. */
    @Test
    public void processEventReachesConsumersWhenOneLeaves() {
        XjjApp.self().init();
        List<Integer> got = new ArrayList<>();
        // This consumer removes itself while the event is being delivered. The staying consumer,
        // registered after it for the same id, must still get the event exactly once.
        EventConsumer leaving = new EventConsumer() {
            @Override
            public void handleEvent(Message msg) {
                EventController.get().removeEventConsumer(msg.what, this);
            }
        };
        EventConsumer staying = msg -> got.add(msg.what);
        EventController.get().addEventConsumer(9, leaving);
        EventController.get().addEventConsumer(9, staying);
        // Refreshing the process list posts event 9, and idling the main looper delivers it.
        ProcessManager.get().refreshProcs();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(9), got);
    }

    /** Issue 4: the database's three tables and a setting row; managers started once over two inits. */
    @Test
    public void databaseTablesSettingRowAndManagersStartedOnce() {
        // No database file exists until the first setting is written and flushed.
        assertFalse(app.getDatabasePath("power_master.db").exists());
        SettingManager.get().setString("cpu_original_scaling_governor", "ondemand");
        SettingManager.get().flush();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("power_master.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Counts how many of the app's three tables appear in sqlite_master.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'"
                + " and name in ('mode', 'setting', 'white_list_app')", null)) {
            assertEquals(3, c.getCount());
        }
        db.close();
        // A separate SettingManager instance still reads the value after the flush.
        assertEquals("ondemand", new SettingManager().getString("cpu_original_scaling_governor"));
        // Setting null removes the key, so hasValue reports false.
        SettingManager.get().setString("cpu_original_scaling_governor", null);
        assertFalse(SettingManager.get().hasValue("cpu_original_scaling_governor"));

        TestDevice.installApp(MUSIC, 10061, "Music");
        XjjApp.self().init();
        // The cpu tree object from the first init; the second init must leave the same object in
        // place.
        Object cpu = CpuInfoManager.get().getCpu();
        TestDevice.installApp(CHAT, 10063, "Chat");
        XjjApp.self().init();
        // a second start would have reloaded the installed apps and the cpu tree
        assertSame(cpu, CpuInfoManager.get().getCpu());
        List<String> apps = new ArrayList<>();
        for (LocalApkInfo info : LocalApkManager.get().getLocalApkInfos(LocalApkManager.LOCAL_APK_TYPE_USER, true)) {
            apps.add(info.getPackageName());
        }
        // CHAT was installed after the first init, and the second init did not reload the list, so
        // only MUSIC is there.
        assertEquals(List.of(MUSIC), apps);
    }

    /** Issue 5: an inner link's query becomes the page's extras; app sippers named from their uids. */
    @Test
    public void innerLinkExtrasAndSipperNames() {
        // Each value is Uri-encoded into one parameter: the space becomes %20 and the & becomes
        // %26, and the full URL keeps its own query as %3F, %3D and %26.
        String url = IntentProxy.createUrl(IntentProxy.XJJ_INNER_SCHEME, new QueryParams(IntentProxy.PAGE_WEB)
                .putParam("web_title", "Tips & tricks").putParam("web_url", "https://example.com/a?b=1&c=2"));
        assertEquals("xjj_inner_scheme://web?web_title=Tips%20%26%20tricks"
                + "&web_url=https%3A%2F%2Fexample.com%2Fa%3Fb%3D1%26c%3D2", url);
        // Following the link starts the page named by the host, web here, with each query
        // parameter decoded into a String extra.
        IntentProxy.link(app, url);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Tips & tricks", page.getStringExtra("web_title"));
        assertEquals("https://example.com/a?b=1&c=2", page.getStringExtra("web_url"));

        TestDevice.installApp(MUSIC, 10061, "Music");
        // Loads a power profile and serves a battery stats binder with power for three uids: the
        // installed app, the system uid and 1013.
        DeviceBatteryStats.loadTestPowerProfile(app);
        ShadowServiceManager.addBinderService(BatteryStats.SERVICE_NAME, IBatteryStats.class,
                new DeviceBatteryStats().putUidPower(10061, 40).putUidPower(Process.SYSTEM_UID, 20)
                        .putUidPower(1013, 10));
        BatteryStatsManager.get().refresh();
        List<String> names = new ArrayList<>();
        for (BatterySipperEx sipper : BatteryStatsManager.get().getSoftBatterySippers()) {
            // Records each sipper as uid, name and package. Only the installed app gets its label
            // and package; the other two get string resources and a null package.
            names.add(sipper.getUid() + " " + sipper.name + " " + sipper.packageName);
        }
        // Sorted as strings, so the expected order is 1000, 10061, 1013.
        names.sort(null);
        assertEquals(List.of("1000 " + app.getString(R.string.power_rank_android_system) + " null",
                "10061 Music " + MUSIC, "1013 " + app.getString(R.string.power_rank_android_meida) + " null"), names);
    }

    private static List<String> runningUserApps() {
        List<String> pkgs = new ArrayList<>();
        for (RunningAppInfo info : ProcessManager.get().getRunningAppInfos(RunningAppInfo.AppType.UserApp, true, true)) {
            pkgs.add(info.getPackageName());
        }
        // Sorted, so comparisons do not depend on the manager's list order.
        pkgs.sort(null);
        return pkgs;
    }
}
