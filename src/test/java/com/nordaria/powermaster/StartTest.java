/*
 * Drives the app's launch on a Robolectric device, from SplashActivity to MainTabActivity, and
 * checks the tab bar, page switching, the start-tab rule and the double-BACK exit. Each test sends
 * a sticky battery broadcast before building activities, because the start tab and the
 * remaining-time text follow that battery state. The helpers feed raw touch and key events and
 * idle the main looper afterwards, so posted work is done before the asserts run.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.SplashActivity;
import com.nordaria.powermaster.mgr.SettingManager;
import com.nordaria.powermaster.receiver.BatteryReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields from one test to the next, so singletons, the process
        // table, the CPU folder and the display settings go back to a fresh-process state.
        TestDevice.reset();
    }

    /** Launcher → SplashActivity (app init) → the intent it starts, as MainTabActivity. */
    private static Intent splash() {
        SplashActivity splash = TestDevice.splash();
        // The splash screen finishes itself after starting the main screen, and
        // getNextStartedActivity returns the intent of that start.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static MainTabActivity main(Intent intent) {
        // setup() runs create, start and resume with this intent, so extras such as KEY_TAB_INDEX
        // are read then. Idling afterwards runs any work that was posted.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static void swipeLeft(View pager) {
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        // There are ten moves, 10 ms apart, each 8% of the width further left. With a width of
        // 1000 the finger goes 990, 910 and so on down to 190, covering 80% of the pager.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 10 - i * pager.getWidth() * 0.08f, y, 0));
        }
        // UP lands where the last move ended, 110 ms after DOWN. Idling lets the pager settle on
        // the new page and update the selection.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f - 10, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void pressBack(MainTabActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startReachesMainScreenWithFiveTabsAndBackTwiceExits() {
        // The battery is at 76% and unplugged, at 31.5 °C given in tenths and 3900 mV, so it
        // reports as discharging.
        TestDevice.battery(76, 0, 315, 3900);
        Intent intent = splash();
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        MainTabActivity main = main(intent);

        ViewGroup bar = main.findViewById(R.id.tbv_bar);
        assertEquals(5, bar.getChildCount());
        assertEquals("Smart", ((TextView) bar.getChildAt(4).findViewById(R.id.tag)).getText().toString());
        assertTrue(bar.getChildAt(0).isSelected());
        assertTrue(((TextView) main.findViewById(R.id.tv_usage_remain_time)).getText().toString().startsWith("Time left"));
        // a swipe to the left and a tab click both switch the page and the selection
        swipeLeft(main.findViewById(R.id.xvp_content));
        assertEquals(1, TestDevice.currentTab(main));
        assertTrue(bar.getChildAt(1).isSelected() && !bar.getChildAt(0).isSelected());
        // openTab clicks the bar child at SMART_TAB's ordinal, which jumps from page 1 straight to
        // page 4.
        TestDevice.openTab(main, MainTabActivity.TabType.SMART_TAB);
        assertEquals(4, TestDevice.currentTab(main));
        assertTrue(bar.getChildAt(4).isSelected() && !bar.getChildAt(1).isSelected());

        // BACK twice within 2 s with stay_alive_in_background off tears the app down
        SettingManager.get().setBoolean("stay_alive_in_background", false);
        // BatteryReceiver must be registered for battery changes here, so the last assert shows
        // that exiting unregisters it.
        assertTrue(TestDevice.registered(Intent.ACTION_BATTERY_CHANGED, BatteryReceiver.class));
        pressBack(main);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        assertFalse(TestDevice.registered(Intent.ACTION_BATTERY_CHANGED, BatteryReceiver.class));
    }

    @Test
    public void startTabRule() {
        // With the device unplugged, no extra gives tab 0, and a KEY_TAB_INDEX extra passed as a
        // string picks tab 3.
        TestDevice.battery(50, 0, 300, 3800);
        Intent intent = splash();
        assertEquals(0, TestDevice.currentTab(main(intent)));
        assertEquals(3, TestDevice.currentTab(main(new Intent(intent).putExtra(MainTabActivity.KEY_TAB_INDEX, "3"))));
        TestDevice.battery(50, BatteryManager.BATTERY_PLUGGED_USB, 300, 4100);
        // The intent built while unplugged is reused, so it is the USB-plugged broadcast that
        // moves the default start tab to 1. An explicit index of 2 still overrides that default.
        MainTabActivity plugged = main(intent);
        assertEquals(1, TestDevice.currentTab(plugged));
        assertTrue(((ViewGroup) plugged.findViewById(R.id.tbv_bar)).getChildAt(1).isSelected());
        assertEquals(2, TestDevice.currentTab(main(new Intent(intent).putExtra(MainTabActivity.KEY_TAB_INDEX, "2"))));
    }
}
