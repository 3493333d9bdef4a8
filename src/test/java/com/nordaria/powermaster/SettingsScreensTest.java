/*
 * Drives the settings side of the app: the Settings list, About, the web page screen, free apps,
 * the quick-settings float view, the home-screen shortcut and pages opened by inner scheme links.
 * A fake home-screen app is built from LauncherProvider and a broadcast receiver that share the
 * static sLauncher list. Because of that, a shortcut added or removed by broadcast shows up in the
 * provider's title query. setUp resets TestDevice, sends one battery reading and sets airplane
 * mode off and auto-rotation on before each test. moreMenu reaches screens through the SAVE tab's
 * popup.
 */
package com.nordaria.powermaster;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaria.powermaster.activity.AboutUsActivity;
import com.nordaria.powermaster.activity.CpuActivity;
import com.nordaria.powermaster.activity.DevActivity;
import com.nordaria.powermaster.activity.DumpActivity;
import com.nordaria.powermaster.activity.FreeAppsActivity;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.NotificationSettingActivity;
import com.nordaria.powermaster.activity.SettingsActivity;
import com.nordaria.powermaster.activity.ShortCutActivity;
import com.nordaria.powermaster.activity.SmartPowerActivity;
import com.nordaria.powermaster.activity.WebActivity;
import com.nordaria.powermaster.activity.fragment.FreeFragment;
import com.nordaria.powermaster.floatview.SettingsFloatView;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.mgr.SettingManager;
import com.nordaria.powermaster.receiver.BootReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, About, the web page, free apps, the quick-settings float view, the shortcut and the inner pages (J13-J19, J30, J31). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** The home screen's shortcuts as "title|intent URI"; it removes one only when both match. */
    private static final List<String> sLauncher = new ArrayList<>();

    /** The home screen app's favorites table, which hasShortCut queries by title. */
    public static class LauncherProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it holds no other state than the shared
         * list.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // Builds a one-column cursor with a row for each stored entry that begins with the
            // queried title plus "|". Because of the separator, a title like "Power" does not
            // match an entry for "PowerSaver". args[0] must be supplied; the projection, selection
            // and order are ignored.
            MatrixCursor c = new MatrixCursor(new String[] {"title"});
            for (String row : sLauncher) {
                if (row.startsWith(args[0] + "|")) c.addRow(new Object[] {args[0]});
            }
            return c;
        }
        /**
         * The remaining operations do nothing; only query is used here.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context app;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.battery(76, 0, 315, 3900);
        app = RuntimeEnvironment.getApplication();
        // Airplane mode and rotation get fixed starting values so each test begins from the same
        // toggles.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    /** Opens the SAVE tab's "more" menu and taps its row (0 Settings ... 5 About). */
    private void moreMenu(MainTabActivity main, int row) {
        TestDevice.rightAction(main.getWindow().getDecorView()).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // Menu items sit at even child indexes of the popup's first child, so row n is child 2n: 0
        // for Settings and 10 for About.
        menu.getChildAt(row * 2).performClick();
    }

    private View row(ListView list, int i) {
        return list.getChildAt(i);
    }

    @Test
    public void settingsSwitchesShortcutAndHelpPage() throws Exception {
        // The home screen app: its favorites provider and its install / uninstall receiver
        ProviderInfo pi = new ProviderInfo();
        // The provider is registered both with the package manager shadow and with the resolver,
        // so queries to this authority reach LauncherProvider.
        pi.authority = "com.example.launcher.settings";
        pi.readPermission = "com.android.launcher.permission.READ_SETTINGS";
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        launcher.providers = new ProviderInfo[] {pi};
        shadowOf(app.getPackageManager()).installPackage(launcher);
        ShadowContentResolver.registerProviderInternal(pi.authority, new LauncherProvider());
        // sLauncher is static, so it is cleared before the receiver starts adding to it in this
        // test.
        sLauncher.clear();
        IntentFilter f = new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT");
        f.addAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The key is "name|URI", built the same way the provider matches it. Install
                // appends the key, and uninstall removes one equal entry. An uninstall with a
                // different name or intent leaves the shortcut in place.
                String row = i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + "|"
                        + ((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0);
                if (i.getAction().endsWith(".INSTALL_SHORTCUT")) sLauncher.add(row); else sLauncher.remove(row);
            }
        }, f);

        moreMenu(TestDevice.startMain().get(), 0);
        ActivityController<SettingsActivity> ctl = TestDevice.follow(SettingsActivity.class);
        SettingsActivity settings = ctl.get();
        ListView list = settings.findViewById(R.id.lv_settings_content);
        // root switch on for a fresh install, then off; start at boot off; shortcut on
        View root = row(list, 0).findViewById(R.id.xsb_list_item_setting_status);
        // The root switch starts on, with tv_switch_btn_on visible before the tap.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_switch_btn_on).getVisibility());
        root.performClick();
        // Row 1's switch turns start-at-boot off, which must disable BootReceiver through the
        // package manager.
        row(list, 1).findViewById(R.id.xsb_list_item_setting_status).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        row(list, 3).findViewById(R.id.xsb_list_item_setting_status).performClick();
        // Idling the looper delivers the install broadcast before the list size is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, sLauncher.size());
        // the shortcut opens the quick settings; hiding them ends the screen
        Intent shortcut = Intent.parseUri(sLauncher.get(0).split("\\|", 2)[1], 0);
        ShortCutActivity sc = Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup().get();
        // Opening the shortcut's target shows the float view, and hiding the view must finish
        // ShortCutActivity.
        assertTrue(SettingsFloatView.get().visible());
        SettingsFloatView.get().hide();
        assertTrue(sc.isFinishing());
        // shortcut off: the launcher finds and removes the same shortcut
        row(list, 3).findViewById(R.id.xsb_list_item_setting_status).performClick();
        // The second tap on the same switch sends the uninstall. The entry goes away only because
        // the name and URI match the installed one.
        ShadowLooper.idleMainLooper();
        assertEquals(0, sLauncher.size());

        // charging tips: the help page in the web view
        row(list, 6).performClick();
        // The help page is a bundled asset under html/eng. The asset is also opened directly, so a
        // missing file fails the test.
        WebActivity web = TestDevice.follow(WebActivity.class).get();
        assertEquals("file:///android_asset/html/eng/charging_tips.htm",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("html/eng/charging_tips.htm"));
        // like us: the market page
        row(list, 7).performClick();
        // The market details URI carries this app's own package name.
        assertEquals("market://details?id=com.nordaria.powermaster",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // the root switch is saved on leaving and read back from the database; the CPU screen refuses
        ctl.pause();
        // The default is true, so reading false shows the paused Settings screen stored the
        // switched-off root setting.
        assertFalse(new SettingManager().getBoolean("enable_root", true));
        CpuActivity cpu = Robolectric.buildActivity(CpuActivity.class).setup().get();
        // With root turned off in settings, the CPU switch must show the deny-by-user toast.
        cpu.findViewById(R.id.xsb_cpu_switch_state).performClick();
        assertEquals(app.getString(R.string.root_info_deny_by_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUpdateWebAndFreeApps() throws Exception {
        moreMenu(TestDevice.startMain().get(), 5);
        AboutUsActivity about = TestDevice.follow(AboutUsActivity.class).get();
        // The label is "Version" followed by the app's version name, here 1.0.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());
        about.findViewById(R.id.btn_about_us_update).performClick();
        // The update check's reply is handled on the main looper, so the looper runs before the
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.UMUpdateHasNotNewVersion), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.tv_about_us_email).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The email link goes through a chooser, and only the chooser action is checked.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the Facebook link in the web view, then opened in the browser
        about.findViewById(R.id.tv_about_us_facekbook).performClick();
        WebActivity web = TestDevice.follow(WebActivity.class).get();
        android.webkit.WebView wv = web.findViewById(R.id.wv_content);
        assertEquals("http://www.facebook.com/sampleapp", shadowOf(wv).getLastLoadedUrl());
        // a link inside the page, back, forward, refresh
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.facebook.com/sampleapp/about");
        // Two history entries, the page and its in-page link, give the back and forward buttons
        // somewhere to go. Each of the three buttons must then cause exactly one goBack, goForward
        // or reload.
        shadowOf(wv).pushEntryToHistory("http://www.facebook.com/sampleapp");
        shadowOf(wv).pushEntryToHistory("http://www.facebook.com/sampleapp/about");
        web.findViewById(R.id.iv_web_history_prev).performClick();
        web.findViewById(R.id.iv_web_history_next).performClick();
        web.findViewById(R.id.iv_web_refresh).performClick();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertEquals(1, shadowOf(wv).getGoForwardInvocations());
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        // The right action hands the current page to the browser. The expected URI is the in-page
        // link, not the page loaded first.
        TestDevice.rightAction(web.getWindow().getDecorView()).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.facebook.com/sampleapp/about", view.getDataString());

        about.findViewById(R.id.btn_about_us_other_apps_explore).performClick();
        FreeAppsActivity free = TestDevice.follow(FreeAppsActivity.class).get();
        ((ListView) free.findViewById(R.id.xlv_free_content)).getChildAt(0).performClick();
        // Reaching the web page screen from the first free app row is all that is checked.
        TestDevice.follow(WebActivity.class);
    }

    @Test
    public void floatViewFlipsWifi() throws Exception {
        MainTabActivity main = TestDevice.startMain().get();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi state is read first, so the tap can be checked as a flip from whatever the
        // starting state was.
        boolean before = wifi.isWifiEnabled();
        // the MENU key opens the options panel
        main.openOptionsMenu();
        // The float view shown by the options panel is fetched once and used for every check
        // below.
        SettingsFloatView fv = SettingsFloatView.get();
        assertTrue(fv.visible());
        fv.findViewById(R.id.iv_settings_wifi).performClick();
        assertEquals(!before, wifi.isWifiEnabled());
        // vibrate: normal ringing -> vibrate ringer mode -> normal, the icon as reopening shows it
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Ringer mode is set to normal so the first tap is known to switch to vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ImageView vibrate = (ImageView) fv.findViewById(R.id.iv_settings_vibrate);
        vibrate.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The icon is identified by the drawable resource it was created from: vibrate-on while
        // the mode is vibrate.
        assertEquals(R.drawable.settings_vibrate_on, shadowOf(vibrate.getDrawable()).getCreatedFromResId());
        vibrate.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        fv.hide();
        main.openOptionsMenu();
        // After hiding and reopening, the icon reflects the current mode, now normal, so it shows
        // vibrate-off.
        assertEquals(R.drawable.settings_vibrate_off, shadowOf(vibrate.getDrawable()).getCreatedFromResId());
        fv.findViewById(R.id.iv_settings_more).performClick();
        // The more button opens the system settings screen and must also hide the float view.
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertFalse(fv.visible());
    }

    @Test
    public void innerAndLeftoverPagesOpen() throws Exception {
        MainTabActivity main = TestDevice.startMain().get();
        // notification settings: the switch is saved on leaving
        IntentProxy.link(app, "xjj_inner_scheme://notification_setting");
        ActivityController<NotificationSettingActivity> ns = TestDevice.follow(NotificationSettingActivity.class);
        ((ViewGroup) ns.get().findViewById(R.id.xelv_content)).getChildAt(1)
                .findViewById(R.id.xsb_list_item_setting_status).performClick();
        // Pausing stores the switch. The key reads true against a false default only if the save
        // happened.
        ns.pause();
        assertTrue(new SettingManager().getBoolean("notifition_cpu_temperature_high", false));
        // dev page: every button but "write sys file" (it sets the CPU governor under /sys)
        IntentProxy.link(app, "xjj_inner_scheme://dev");
        DevActivity dev = TestDevice.follow(DevActivity.class).get();
        ViewGroup buttons = dev.findViewById(R.id.al_container);
        // Every other child is clicked in index order. The looper then runs so work posted by
        // those clicks completes.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (i != 6) buttons.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
        // pages nothing starts
        Robolectric.buildActivity(SmartPowerActivity.class).setup();
        // DumpActivity, like SmartPowerActivity above it, is only created, started and resumed;
        // setup() finishing is the whole check.
        Robolectric.buildActivity(DumpActivity.class).setup();
        FreeFragment free = new FreeFragment();
        // The fragment is added to the main activity's content frame, and the pending transaction
        // is run at once so getView() is non-null below.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, free).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        free.setUserVisibleHint(true);
        assertNotNull(free.getView().findViewById(R.id.xlv_free_content));
    }
}
