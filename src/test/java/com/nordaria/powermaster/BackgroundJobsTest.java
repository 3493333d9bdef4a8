/*
 * Robolectric tests of the app's background work: battery broadcasts that refresh the status
 * notification and decide which tab a tap on it opens, package broadcasts that keep
 * LocalApkManager's user-app list current, and the boot broadcast that starts receivers, managers
 * and the notification. Each test starts from TestDevice.reset(). The helpers at the end send
 * broadcasts and idle the main looper, so receivers have run before the assertions.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;

import com.nordaria.lib.info.LocalApkInfo;
import com.nordaria.lib.mgr.LocalApkManager;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.push.PushService;
import com.nordaria.powermaster.receiver.BatteryReceiver;
import com.nordaria.powermaster.receiver.ScreenMonitorReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Background jobs: the battery receiver and status notification, the package receiver, boot (JOBS.md J40-J46). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Package of the one user app the package and boot tests install, under uid 10063 in every
     * call.
     */
    private static final String CHAT = "com.example.chat";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void batteryBroadcastRefreshesNotificationAndTapOpensTab() throws Exception {
        // Unplugged at 76 percent. The splash start then builds the notification, whose three
        // texts are a label, a duration and the level.
        TestDevice.battery(76, 0, 315, 3900);
        TestDevice.splash();
        assertEquals(List.of("Time left", "23h40min", "76%"), TestDevice.notificationTexts());
        // While discharging, a tap on the notification lands on the SAVE tab.
        assertEquals(MainTabActivity.TabType.SAVE_TAB.ordinal(), tapNotification());

        // On AC at 50 percent the notification switches to time to full. With the AC defaults (72
        // min fast to 80 percent, 48 min continuous, 10 min slow) that is 72 x 30/80 + 48 + 10 =
        // 85 min, shown as 1h25min, and the tap opens the CHARGE tab.
        TestDevice.battery(50, BatteryManager.BATTERY_PLUGGED_AC, 300, 4100);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Full in", "1h25min", "50%"), TestDevice.notificationTexts());
        assertEquals(MainTabActivity.TabType.CHARGE_TAB.ordinal(), tapNotification());
    }

    @Test
    public void packageAddedReplacedAndRemovedReachLocalApkManager() {
        // The list is loaded before CHAT is installed, so the app can only appear through the
        // package broadcast.
        TestDevice.splash();
        assertNull(userApp(CHAT));

        TestDevice.installApp(CHAT, 10063, "Chat");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, 10063);
        assertEquals("1.0", userApp(CHAT).getVersionName());

        // an update: the new version reaches the list through PACKAGE_REPLACED
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(CHAT).versionName = "2.0";
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, 10063);
        assertEquals("2.0", userApp(CHAT).getVersionName());

        // Removed from the package manager before REMOVED is sent, so the list no longer finds it.
        shadowOf(app.getPackageManager()).removePackage(CHAT);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, 10063);
        assertNull(userApp(CHAT));
    }

    @Test
    public void bootStartsManagersReceiversAndNotification() {
        TestDevice.installApp(CHAT, 10063, "Chat");
        TestDevice.battery(64, 0, 300, 3900);
        // Nothing has started the app yet, so the battery receiver is registered only once the
        // boot broadcast runs init.
        assertFalse(TestDevice.registered(Intent.ACTION_BATTERY_CHANGED, BatteryReceiver.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertNotNull(userApp(CHAT));
        assertTrue(TestDevice.registered(Intent.ACTION_BATTERY_CHANGED, BatteryReceiver.class));
        assertTrue(TestDevice.registered(Intent.ACTION_SCREEN_OFF, ScreenMonitorReceiver.class));
        // The third notification text is the battery level.
        assertEquals("64%", TestDevice.notificationTexts().get(2));
    }

    /** Taps the notification: its intent starts PushService, which opens the main screen; returns its tab. */
    private int tapNotification() throws Exception {
        TestDevice.notification().contentIntent.send();
        // Sending the pending intent only records the started service, so the test builds
        // PushService itself and runs its start command with that intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        MainTabActivity screen = TestDevice.follow(MainTabActivity.class).get();
        // The tab index arrives as a String extra, so it is parsed and then checked against the
        // tab actually shown.
        int tab = Integer.parseInt(screen.getIntent().getStringExtra(MainTabActivity.KEY_TAB_INDEX));
        assertEquals(tab, TestDevice.currentTab(screen));
        return tab;
    }

    private void packageBroadcast(String action, int uid) {
        // The package name is carried in the data URI as package:name, with the uid in EXTRA_UID.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + CHAT)).putExtra(Intent.EXTRA_UID, uid));
        // Broadcasts are delivered on the main looper, so idling it runs the receivers before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The user app as LocalApkManager's cached list holds it, or null. */
    private static LocalApkInfo userApp(String pkg) {
        // Linear search of the cached user-app list; the first match is returned.
        for (LocalApkInfo info : LocalApkManager.get().getLocalApkInfos(LocalApkManager.LOCAL_APK_TYPE_USER, true)) {
            if (pkg.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }
}
