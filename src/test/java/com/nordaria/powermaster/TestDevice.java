package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.SplashActivity;
import com.nordaria.powermaster.cpu.CpuInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's part in tests and the start example: the device state the app reads (battery broadcast,
 * installed apps, the root shell stand-in's process table), and a reset of the app's singletons,
 * which Robolectric keeps from one test to the next.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /**
     * Clears every singleton and the static state of Global and CacheData, as a new process has; sets
     * the device's display settings, an empty process table and no CPU cores (see cpus).
     */
    public static void reset() throws Exception {
        // The class path must hold an entry ending in "classes"; if several do, the last one is
        // walked.
        Path classes = null;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith(File.separator + "classes")) {
                classes = Paths.get(entry);
            }
        }
        ClassLoader loader = TestDevice.class.getClassLoader();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // "com/a/Foo$Bar.class" becomes "com.a.Foo$Bar" once the six characters of
                // ".class" are cut.
                String name = classes.relativize(p).toString().replace(File.separatorChar, '.');
                // Loaded without initialising, so the scan runs no static initialiser.
                Class<?> cls = Class.forName(name.substring(0, name.length() - 6), false, loader);
                // For Global and CacheData every non-final static is cleared, primitives included.
                boolean all = cls.getSimpleName().equals("Global") || cls.getSimpleName().equals("CacheData");
                for (Field f : cls.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Robolectric drops final from com.android.internal classes: keep their enum constants.
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isEnumConstant()
                            || f.getType().isPrimitive() && !all) {
                        continue;
                    }
                    // PowerMasterHelper keeps its singleton as an SQLiteHelper: match it by name too.
                    if (all || (f.getType() == cls || f.getName().equals("_instance")) && cls != XjjApp.class) {
                        f.setAccessible(true);
                        // Only boolean and int get a primitive value. Any other primitive static
                        // in Global or CacheData cannot take null.
                        f.set(null, f.getType() == boolean.class ? false
                                : f.getType() == int.class ? 0 : null);
                    }
                }
            }
        }
        // No packages gives a table of init and zygote only. No values gives an empty cpu folder.
        psTable();
        cpus();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Mode 0 is manual brightness. 102 of 255 is 40%, and 60000 ms is a one-minute screen
        // timeout.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 102);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    /** Sends the sticky ACTION_BATTERY_CHANGED broadcast. plugged: 0 or a BatteryManager.BATTERY_PLUGGED_* value. */
    public static void battery(int level, int plugged, int temperatureTenths, int voltageMv) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        i.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // With scale 100, level reads directly as a percent.
        i.putExtra(BatteryManager.EXTRA_SCALE, 100);
        i.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // Unplugged is discharging, and plugged at 100 or more is full. So battery(50,
        // BATTERY_PLUGGED_USB, 300, 4100) is charging at 30.0 °C and 4.1 V.
        i.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING);
        i.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        i.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths);
        i.putExtra(BatteryManager.EXTRA_VOLTAGE, voltageMv);
        i.putExtra(BatteryManager.EXTRA_PRESENT, true);
        i.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // Sticky, so a receiver registered later still gets it. Each call replaces the previous
        // state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(i);
    }

    /** Installs a user app with the given uid, label and optional requested permissions. */
    public static void installApp(String pkg, int uid, String label, String... permissions) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        // With no permissions given, requestedPermissions is null, not an empty array.
        pi.requestedPermissions = permissions.length == 0 ? null : permissions;
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.uid = uid;
        ai.name = label;
        ai.nonLocalizedLabel = label;
        // Flags 0 leaves out FLAG_SYSTEM, so the app counts as a user app.
        ai.flags = 0;
        pi.applicationInfo = ai;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        // Lets the uid resolve back to the package.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, pkg);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(pkg, new ColorDrawable(0xFF607D8B));
    }

    /**
     * Writes the root shell stand-in's process table: init and zygote, then one process per package,
     * a child of zygote; su grants root. Returns the table file.
     */
    public static File psTable(String... packages) throws IOException {
        // XJJ_PS_TABLE must be set in the environment, or the File cannot be built.
        File table = new File(System.getenv("XJJ_PS_TABLE"));
        table.getParentFile().mkdirs();
        new File(table.getPath() + ".pm").delete();
        new File(table.getPath() + ".deny").delete(); // su grants root again
        try (FileWriter w = new FileWriter(table)) {
            w.write("root      1     0     800    560   c0242a13 0005a37c S /init (u:3, s:2)\n");
            w.write("root      130   1     1512   392   c0242a13 0005a37c S zygote (u:20, s:9)\n");
            // The first package gets pid 1400 and user u0_a50, the next 1401 and u0_a51. Each has
            // parent 130, the zygote line.
            int pid = 1400;
            for (String pkg : packages) {
                w.write("u0_a" + (pid - 1350) + "    " + pid++ + "  130   9432   3020  c0242a13 0005a37c S "
                        + pkg + " (u:12, s:4)\n");
            }
        }
        return table;
    }

    /**
     * Writes the device's cores under target/sys/devices/system/cpu and points CpuInfoManager there, so
     * the app never reads or writes this machine's /sys. One core per value: a value above 0 is an
     * online core with cpufreq (scaling_cur_freq in kHz, governor interactive of "interactive ondemand
     * powersave performance"); 0 is an offline core without cpufreq. Returns the cpu folder.
     */
    public static File cpus(int... curFreqKhz) throws IOException {
        // The cpu tree sits beside the process table file, under the same parent folder.
        File cpu = new File(new File(System.getenv("XJJ_PS_TABLE")).getParentFile(), "sys/devices/system/cpu");
        if (cpu.exists()) {
            try (Stream<Path> files = Files.walk(cpu.toPath())) {
                // Reverse order deletes files before their folders, so each folder is empty when
                // it is removed.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        cpu.mkdirs();
        for (int i = 0; i < curFreqKhz.length; i++) {
            Path core = Files.createDirectories(cpu.toPath().resolve("cpu" + i));
            // cpus(1200000, 0) makes cpu0 online at 1.2 GHz and cpu1 offline with no cpufreq
            // folder.
            Files.writeString(core.resolve("online"), curFreqKhz[i] > 0 ? "1\n" : "0\n");
            if (curFreqKhz[i] > 0) {
                Path freq = Files.createDirectories(core.resolve("cpufreq"));
                Files.writeString(freq.resolve("scaling_cur_freq"), curFreqKhz[i] + "\n");
                Files.writeString(freq.resolve("scaling_available_governors"),
                        "interactive ondemand powersave performance\n");
                Files.writeString(freq.resolve("scaling_governor"), "interactive\n");
            }
        }
        // A static, so it stays pointed here until the next reset.
        CpuInfoManager.CPU_SYS_PATH = cpu.getPath();
        return cpu;
    }

    /** Starts SplashActivity as the launcher does (the app's init) and runs the main looper. */
    public static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return splash;
    }

    /** Starts the app to its main screen: splash(), then the MainTabActivity it starts (see follow). */
    public static ActivityController<MainTabActivity> startMain() {
        splash();
        return follow(MainTabActivity.class);
    }

    /** Builds the activity the app started last, checking it is a cls; sets it up and runs the main looper. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> cls) {
        // This takes the started intent off the queue. If the app started nothing, next is null
        // and the check fails.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> a = Robolectric.buildActivity(cls, next).setup();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Taps the main screen's tab and runs the main looper. */
    public static void openTab(MainTabActivity main, MainTabActivity.TabType tab) {
        ((ViewGroup) main.findViewById(R.id.tbv_bar)).getChildAt(tab.ordinal()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The page (tab index) the main screen shows. */
    public static int currentTab(MainTabActivity main) {
        return ((ViewPager) main.findViewById(R.id.xvp_content)).getCurrentItem();
    }

    /** The right-most button of the first action bar under root. */
    public static View rightAction(View root) {
        ViewGroup bar = root.findViewById(R.id.abv_action_bar);
        // An empty bar gives getChildAt(-1), which returns null.
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** Runs the main looper (100 ms a step) until the background work (TempThreadManager) is done; 5 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms is 5 s of real time. Each round also advances the looper clock 100
        // ms, up to 25 s in all.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Runs whatever the finished work posted before done is checked a last time.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The status notification (id 1), which must be shown. */
    public static Notification notification() {
        Notification n = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull(n);
        return n;
    }

    /** The time tag, the time and the percent that the status notification's remote views show. */
    public static List<String> notificationTexts() {
        Context app = RuntimeEnvironment.getApplication();
        // Inflates the remote views under a throwaway parent so their texts can be read.
        View v = notification().contentView.apply(app, new FrameLayout(app));
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tv_remote_views_battery_time_tag, R.id.tv_remote_views_battery_time,
                R.id.tv_remote_views_battery_percent}) {
            texts.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Whether a receiver of the given class is registered for action. */
    public static boolean registered(String action, Class<?> receiver) {
        // Matches on the action alone. isInstance also counts subclasses of receiver.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action))
                .stream().anyMatch(receiver::isInstance);
    }
}
