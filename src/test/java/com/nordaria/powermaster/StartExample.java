package com.nordaria.powermaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryConsumer;
import android.os.BatteryStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.app.IBatteryStats;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.stub.DeviceBatteryStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README "Start"): plays the device, starts the app from its launcher activity as
 * Android does, prints what the main screen shows and writes its picture to target/main_screen.png.
 * Not a test: its name keeps it out of the normal test run; run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The device: battery at 76 %, unplugged, 31.5 °C, 3.9 V; a few apps installed and running
        TestDevice.reset();
        TestDevice.battery(76, 0, 315, 3900);
        TestDevice.installApp("com.example.music", 10061, "Music");
        TestDevice.installApp("com.example.maps", 10062, "Maps");
        TestDevice.installApp("com.example.chat", 10063, "Chat");
        TestDevice.psTable("com.example.music", "com.example.maps", "com.example.chat");
        DeviceBatteryStats.loadTestPowerProfile(RuntimeEnvironment.getApplication());
        // Per-uid power uses the uids given to installApp: Music 120, Maps 80, Chat 30. The screen
        // adds 300 for the device.
        ShadowServiceManager.addBinderService(BatteryStats.SERVICE_NAME, IBatteryStats.class,
                new DeviceBatteryStats().putUidPower(10061, 120).putUidPower(10062, 80).putUidPower(10063, 30)
                        .putDevicePower(BatteryConsumer.POWER_COMPONENT_SCREEN, 300));

        // The launcher starts SplashActivity, which starts the main screen
        MainTabActivity main = TestDevice.startMain().get();

        ViewGroup tabBar = main.findViewById(R.id.tbv_bar);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View tab = tabBar.getChildAt(i);
            // The selected tab is wrapped in brackets; the others get two leading spaces.
            tabs.append(tab.isSelected() ? " [" : "  ").append(((TextView) tab.findViewById(R.id.tag)).getText())
                    .append(tab.isSelected() ? "]" : "");
        }
        System.out.println("Main screen tabs:" + tabs);
        View save = main.findViewById(R.id.bsv_content);
        // Each child of the stats view is a cell holding a tag and a value.
        ViewGroup stats = (ViewGroup) save;
        for (int i = 0; i < stats.getChildCount(); i++) {
            View cell = stats.getChildAt(i);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.tv_battery_stats_tag)).getText() + ": "
                    + ((TextView) cell.findViewById(R.id.tv_battery_stats_value)).getText());
        }
        System.out.println("  " + ((TextView) main.findViewById(R.id.tv_usage_remain_time)).getText());

        View decor = main.getWindow().getDecorView();
        // The decor has its laid-out size from starting the activity. NATIVE graphics mode makes
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // target/ of the build (the folder surefire gives the root shell stand-in's table)
        File png = new File(new File(System.getenv("XJJ_PS_TABLE")).getParentFile(), "main_screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + png.getAbsolutePath());
    }
}
