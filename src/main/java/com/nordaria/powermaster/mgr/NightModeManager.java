/*
 * Schedules the night-mode alarms from the settings held by SettingManager. updateStartAndEndAlarm
 * reads the enable flag and a four-part start and end time, and works out the current or coming
 * window. It then sets two daily repeating broadcasts, one at the start and one at the end, and
 * records both times in mStartTime and mEndTime. doTimerAlarmJob checks the current time against
 * that recorded window and cancels the ten-minute timer set by triggerTimerAlarm once the time
 * falls outside it. Each cancel method rebuilds the same broadcast PendingIntent as its trigger
 * method, so the two must keep the same action and request code.
 */
package com.nordaria.powermaster.mgr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nordaria.lib.mgr.IManager;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.intent.FilterAction;

public class NightModeManager extends IManager {

    private static final String TAG = "NightModeManager";

    private static NightModeManager _instance;

    /**
     * 1000 * 60 * 10 = 600,000 ms, the ten-minute repeat of the timer alarm; the int product fits
     * before it widens to long.
     */
    private static final long ALARM_REPEAT_INTERVAL_TIME_MILLIS = 1000 * 60 * 10;
    /**
     * Start of the window last passed to triggerStartAlarm, in epoch millis, and 0 until then;
     * doTimerAlarmJob moves both fields forward a day at a time.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    public static synchronized NightModeManager get() {
        if (_instance == null) {
            _instance = new NightModeManager();
        }
        return _instance;
    }

    @Override
    public void start() {
        updateStartAndEndAlarm();
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Fires first at the current time and then every ten minutes; RTC alarms do not wake a
     * sleeping device. Calling again replaces the earlier timer, because the PendingIntent matches
     * it.
     */
    public void triggerTimerAlarm() {
        LogUtils.d(TAG, "triggerTimerAlarm time:" + System.currentTimeMillis() + " repeat:" + ALARM_REPEAT_INTERVAL_TIME_MILLIS);
        String intentName = FilterAction.ACTION_ALARM_NIGHT_MODE_TIMER;
        Intent intent = new Intent(intentName);
        PendingIntent operation = PendingIntent.getBroadcast(XjjApp.self(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) XjjApp.self().getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), ALARM_REPEAT_INTERVAL_TIME_MILLIS, operation);
    }

    /**
     * Builds an Intent equal to the one in triggerTimerAlarm, with request code 0, so the
     * PendingIntent matches the scheduled one and the cancel takes effect.
     */
    public void cancelTimerAlarm() {
        LogUtils.d(TAG, "cancelTimerAlarm");
        String intentName = FilterAction.ACTION_ALARM_NIGHT_MODE_TIMER;
        Intent intent = new Intent(intentName);
        PendingIntent operation = PendingIntent.getBroadcast(XjjApp.self(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) XjjApp.self().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(operation);
    }

    /**
     * Start and end alarms are set when night mode is enabled and all four parts parse, for the
     * window that holds the current time or comes next. Every other path cancels both alarms.
     */
    public void updateStartAndEndAlarm() {
        if (SettingManager.get().getBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, false)) {
            Object[] objs = SettingManager.get().getMultipleValues(SettingField.KEY_NIGHT_MODE_START_AND_END_TIME_ZONE);
            // getMultipleValues splits on "|", so the setting must hold exactly four parts in the
            // order start hour, start minute, end hour, end minute; any other count skips to the
            // final cancel. The instanceof check holds for any result of split.
            if (objs != null && objs.length == 4 && (objs instanceof String[])) {
                int startHour, startMin, endHour, endMin;
                try {
                    startHour = Integer.valueOf((String) objs[0]);
                    startMin = Integer.valueOf((String) objs[1]);
                    endHour = Integer.valueOf((String) objs[2]);
                    endMin = Integer.valueOf((String) objs[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cancelStartAndEndAlarm();
                    return;
                }
                // Both times come from getSpecifyTime with seconds 0; the steps below treat them
                // as clock times on the same day, as in the example of a 22:00 start and a 06:00
                // end.
                long startTime = TimeUtils.getSpecifyTime(startHour, startMin, 0);
                long endTime = TimeUtils.getSpecifyTime(endHour, endMin, 0);

                // An end time not after the start time means the period ends on the next day
                if (endTime <= startTime) {
                    // Even with a day added, the end is not after the start, so the parsed values
                    // give no window and both alarms are cancelled.
                    if (endTime + TimeUtils.DAY <= startTime) {
                        cancelStartAndEndAlarm();
                        return;
                    } else {
                        // With 22:00 and 06:00 the end becomes 06:00 the next day; an equal start
                        // and end, such as 22:00 and 22:00, becomes a full 24-hour window.
                        endTime += TimeUtils.DAY;
                        // Before today's start, the window that may hold now began yesterday.
                        if (System.currentTimeMillis() < startTime) {
                            startTime -= TimeUtils.DAY;
                            endTime -= TimeUtils.DAY;
                        }
                    }
                }

                // Past the end, the coming window is the next day's; the alarms are set for the
                // window that holds the current time or comes next.
                if (System.currentTimeMillis() > endTime) {
                    // Example for 22:00 to 06:00: at 07:00, now is before today's 22:00, so the
                    // block above moves the window to yesterday 22:00 through today 06:00; 07:00
                    // is past that end, so this step moves it to today 22:00 through tomorrow
                    // 06:00. At 03:00 the shifted window already holds now and is kept.
                    startTime += TimeUtils.DAY;
                    endTime += TimeUtils.DAY;
                }
                // When now is inside the window the start time lies in the past, and AlarmManager
                // then delivers the first start broadcast right away.
                triggerStartAndEndAlarm(startTime, endTime);
                return;
            }
        }

        cancelStartAndEndAlarm();
    }

    public void triggerStartAndEndAlarm(long startTime, long endTime) {
        triggerStartAlarm(startTime);
        triggerEndAlarm(endTime);
    }

    public void cancelStartAndEndAlarm() {
        cancelStartAlarm();
        cancelEndAlarm();
    }

    private void triggerStartAlarm(long startTime) {
        // Recorded before the alarm is set, so doTimerAlarmJob sees the same start that the alarm
        // uses.
        mStartTime = startTime;

        String intentName = FilterAction.ACTION_ALARM_NIGHT_MODE_TRIGGER;
        Intent intent = new Intent(intentName);
        PendingIntent operation = PendingIntent.getBroadcast(XjjApp.self(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) XjjApp.self().getSystemService(Context.ALARM_SERVICE);
        // Repeats every AlarmManager.INTERVAL_DAY from startTime, which is why doTimerAlarmJob can
        // advance mStartTime by whole days to follow it.
        alarm.setRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_DAY, operation);
    }

    private void cancelStartAlarm() {
        LogUtils.d(TAG, "cancelStartAlarm");
        // The action and request code 0 must match triggerStartAlarm for the cancel to find the
        // alarm; the end alarm uses its own action, so the two stay separate.
        String intentName = FilterAction.ACTION_ALARM_NIGHT_MODE_TRIGGER;
        Intent intent = new Intent(intentName);
        PendingIntent operation = PendingIntent.getBroadcast(XjjApp.self(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) XjjApp.self().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(operation);
    }

    private void triggerEndAlarm(long endTime) {
        mEndTime = endTime;

        String intentName = FilterAction.ACTION_ALARM_NIGHT_MODE_CANCEL;
        Intent intent = new Intent(intentName);
        PendingIntent operation = PendingIntent.getBroadcast(XjjApp.self(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) XjjApp.self().getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC, endTime, AlarmManager.INTERVAL_DAY, operation);
    }

    private void cancelEndAlarm() {
        LogUtils.d(TAG, "cancelEndAlarm");
        String intentName = FilterAction.ACTION_ALARM_NIGHT_MODE_CANCEL;
        Intent intent = new Intent(intentName);
        PendingIntent operation = PendingIntent.getBroadcast(XjjApp.self(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) XjjApp.self().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(operation);
    }

    /**
     * Runs on each timer broadcast. The ten-minute timer is cancelled once night mode is off or
     * the current time is outside the recorded window, moved on to the current day.
     */
    public void doTimerAlarmJob() {
        if (SettingManager.get().getBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, false)) {
            // Double check that the current time is inside the night mode period
            long curTime = System.currentTimeMillis();
            // The start and end alarms repeat daily, so the recorded window moves on with them.
            while (mEndTime > 0 && curTime > mEndTime) {
                // Example: with a recorded window of Monday 22:00 to Tuesday 06:00 and now
                // Wednesday 23:00, two passes give Wednesday 22:00 to Thursday 06:00, which holds
                // now. The mEndTime > 0 test keeps the loop from running when no window was
                // recorded, and the advanced times stay in the fields.
                mStartTime += TimeUtils.DAY;
                mEndTime += TimeUtils.DAY;
            }
            // If no window was recorded, both fields are 0, so every current time fails this test
            // and the timer is cancelled.
            if (curTime >= mStartTime && curTime <= mEndTime) {
                // Enable auto one key for night mode.
                AutoKillManager.get().kill(true);
            } else {
                cancelTimerAlarm();
            }
        } else {
            cancelTimerAlarm();
        }
    }

    /**
     * Sets or cancels only the ten-minute timer, checking only the window that begins on the
     * current day, and touches neither the start and end alarms nor the recorded fields.
     */
    @Deprecated
    public void updateAlarm() {
        if (SettingManager.get().getBoolean(SettingField.KEY_NIGHT_MODE_ENABLE, false)) {
            Object[] objs = SettingManager.get().getMultipleValues(SettingField.KEY_NIGHT_MODE_START_AND_END_TIME_ZONE);
            if (objs != null && objs.length == 4 && (objs instanceof String[])) {
                int startHour, startMin, endHour, endMin;
                try {
                    startHour = Integer.valueOf((String) objs[0]);
                    startMin = Integer.valueOf((String) objs[1]);
                    endHour = Integer.valueOf((String) objs[2]);
                    endMin = Integer.valueOf((String) objs[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cancelTimerAlarm();
                    return;
                }
                long startTime = TimeUtils.getSpecifyTime(startHour, startMin, 0);
                long endTime = TimeUtils.getSpecifyTime(endHour, endMin, 0);

                if (endTime <= startTime) {
                    if (endTime + TimeUtils.DAY <= startTime) {
                        cancelTimerAlarm();
                        return;
                    } else {
                        endTime += TimeUtils.DAY;
                    }
                }

                if (System.currentTimeMillis() >= startTime && System.currentTimeMillis() <= endTime) {
                    triggerTimerAlarm();
                } else {
                    cancelTimerAlarm();
                }
            } else {
                cancelTimerAlarm();
            }
        } else {
            cancelTimerAlarm();
        }
    }

}
