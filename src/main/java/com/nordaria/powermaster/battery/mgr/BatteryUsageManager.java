/*
 * Estimates how long the battery will last while unplugged by learning how many milliseconds one
 * percent of charge takes. The singleton registers for three power events in start. handleEvent
 * passes each event to handleCostSpeed, which turns every drop in level into a per-percent speed.
 * It keeps only speeds between 6 and 40 minutes, averages a new one with the previous value and
 * persists the result through SettingManager. getRemainUsageTime multiplies that speed, or a 20
 * minute default, by the usable percent, and getElectricCurrent separately reads the kernel's
 * current_now file.
 */
package com.nordaria.powermaster.battery.mgr;

import android.os.Message;

import com.nordaria.lib.event.EventConsumer;
import com.nordaria.lib.event.EventController;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.mgr.IManager;
import com.nordaria.lib.pipe.FileSysPipe;
import com.nordaria.lib.utils.BatteryUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ValueFormatUtils;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.SettingManager;

public class BatteryUsageManager extends IManager implements EventConsumer {
    private static BatteryUsageManager _instance = null;

    // 最终耗电速度
    private long mCostSpeed = -1;
    // 上次在电量中的时间
    private long mLastLevelTime = -1;
    // 上次电量
    private BatteryInfo mLastLevelStats;
    // 电池电流文件
    private FileSysPipe mElectricCurrentPipe;

    /**
     * Counts level drops since the last plug-in or reset; at 1 a new speed replaces the stored
     * one, above 1 the two are averaged.
     */
    private int mLevelDecCount = 0;

    /**
     * Percent treated as unusable reserve; getRemainUsageTime subtracts it unless the charge is
     * already at or below it.
     */
    public static final float SHUT_DOWN_POWER_PERCENT = 5;
    // 6分钟一个百分点
    private static final long MIN_COST_SPEED_IN_MILLIS = 60 * 1000 * 6;
    // 20分钟一个百分点
    private static final long DEF_COST_SPEED_IN_MILLIS = 1000 * 60 * 20;
    // 40分钟一个百分点
    private static final long MAX_COST_SPEED_IN_MILLIS = 1000 * 60 * 40;

    private static final String BATTERY_USAGE_ELECTRIC_CURRENT_PATH = "/sys/class/power_supply/battery/current_now";

    /**
     * A persisted speed outside the 6 to 40 minute window is discarded as -1, which
     * getRemainUsageTime reads as unknown and replaces with the 20 minute default.
     */
    private BatteryUsageManager() {
        mCostSpeed = SettingManager.get().getLong(SettingField.KEY_ONE_PERCENT_POWER_COST_SPEED, -1);
        if (mCostSpeed < MIN_COST_SPEED_IN_MILLIS || mCostSpeed > MAX_COST_SPEED_IN_MILLIS) {
            mCostSpeed = -1;
        }
        mElectricCurrentPipe = new FileSysPipe(BATTERY_USAGE_ELECTRIC_CURRENT_PATH);
        mElectricCurrentPipe.addPermission(FileSysPipe.PERMISSION_READ);
    }

    public synchronized static BatteryUsageManager get() {
        if (_instance == null) {
            _instance = new BatteryUsageManager();
        }
        return _instance;
    }

    /**
     * A message whose obj is not a BatteryInfo reaches handleCostSpeed as null and is ignored
     * there.
     */
    @Override
    public void handleEvent(Message msg) {
        BatteryInfo stats = null;
        if (msg.obj instanceof BatteryInfo) {
            stats = (BatteryInfo) msg.obj;
        }
        switch (msg.what) {
            case EventType.UI_EVENT_BATTERY_CHANGED:
            case EventType.UI_EVENT_POWER_CONNECTED:
            case EventType.UI_EVENT_POWER_DISCONNECTED:
                handleCostSpeed(stats);
                break;
        }
    }

    private void handleCostSpeed(BatteryInfo newStats) {
        if (newStats == null) {
            return;
        }
        // While mLastLevelTime is -1 this difference is the current time plus one, so it passes
        // the positive check below and the first unplugged event only records a baseline.
        long delTime = System.currentTimeMillis() - mLastLevelTime;
        LogUtils.f("delTime:" + delTime);
        // Charging, or a clock that has not moved forward, drops the baseline and the drop count,
        // so measurement restarts from the next unplugged event.
        if (delTime <= 0 || BatteryUtils.isPlugged(newStats.getPlugged())) {
            mLastLevelStats = null;
            mLastLevelTime = -1;
            mLevelDecCount = 0;
            return;
        }
        LogUtils.f("pre cost speed:" + mCostSpeed
                + " percent:" + newStats.getPercent());
        if (mLastLevelStats != null && mLastLevelTime > 0) {
            // Events where the level has not fallen leave the baseline untouched, so delTime keeps
            // growing until the next real drop.
            if (mLastLevelStats.getLevel() > newStats.getLevel()) {
                mLevelDecCount++;
                LogUtils.f("mLevelDecCount after increase:" + mLevelDecCount);
                LogUtils.f("last level:" + mLastLevelStats.getLevel()
                        + " new level:" + newStats.getLevel() + " last scale:"
                        + mLastLevelStats.getScale());
                // 计算百分比系数
                float delRatio = ((mLastLevelStats.getLevel() - newStats.getLevel()) * 1.0f) / mLastLevelStats.getScale();
                // 计算1%的电量耗电时间
                long costSpeed = (long) (delTime / delRatio / 100.0f);
                LogUtils.f("delRatio:" + delRatio + " costSpeed:" + costSpeed);
                // Example: level 80 to 79 with scale 100 over 720000 ms gives delRatio 0.01 and
                // costSpeed 720000 / 0.01 / 100 = 720000 ms, 12 minutes per percent, which is
                // inside the window. With an earlier 1200000 ms and a drop count above 1, the
                // result is (1200000 + 720000) / 2 = 960000.
                if (costSpeed >= MIN_COST_SPEED_IN_MILLIS
                        && costSpeed <= MAX_COST_SPEED_IN_MILLIS) {
                    if (mLevelDecCount <= 1 || mCostSpeed <= 0) {
                        mCostSpeed = costSpeed;
                    } else {
                        // 新旧值做平均
                        mCostSpeed = (mCostSpeed + costSpeed) / 2;
                    }
                    // 电源下电的时候存储
                    SettingManager.get().setLong(
                            SettingField.KEY_ONE_PERCENT_POWER_COST_SPEED, mCostSpeed);
                }
                // The baseline moves to this drop even when the computed speed fell outside the
                // window and was not kept.
                mLastLevelStats = newStats;
                mLastLevelTime = System.currentTimeMillis();
                LogUtils.f("final cost speed:" + mCostSpeed);
            }
        } else {
            mLastLevelStats = newStats;
            mLastLevelTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns -1 for a null argument, otherwise a duration in milliseconds.
     */
    public long getRemainUsageTime(BatteryInfo lastBstats) {
        long remainTime = -1;
        if (lastBstats != null) {
            boolean below5PercentRemain = Float.compare(lastBstats.getPercent(),
                    SHUT_DOWN_POWER_PERCENT) <= 0;
            // Example: at 50 percent with a learned 720000 ms per percent, 45 usable percent gives
            // 32400000 ms; at 4 percent the whole 4 is used, giving 4800000 ms with the default
            // speed.
            float tempCalcPercent = ((below5PercentRemain) ? lastBstats.getPercent() :
                    lastBstats.getPercent() - SHUT_DOWN_POWER_PERCENT);
            if (mCostSpeed <= 0) {
                remainTime = (long) (DEF_COST_SPEED_IN_MILLIS * tempCalcPercent);
            } else {
                remainTime = (long) (mCostSpeed * tempCalcPercent);
            }

            // When unplugged, the time already spent since the last level drop is taken off, but
            // only if the estimate is larger, so this step never drives the result to zero or
            // below.
            long delTime = 0;
            if (!BatteryUtils.isPlugged(lastBstats.getPlugged())) {
                if (mLastLevelTime > 0) {
                    delTime = System.currentTimeMillis() - mLastLevelTime;
                }
            }
            if (delTime > 0 && remainTime > delTime) {
                remainTime -= delTime;
            }
        }
        return remainTime;
    }

    /**
     * Returns the integer parsed from the current_now file, with 0 passed to the parser as the
     * fallback; the unit is whatever that file reports.
     */
    public int getElectricCurrent() {
        int current = 0;
        if (mElectricCurrentPipe != null) {
            String v = mElectricCurrentPipe.read();
            current = ValueFormatUtils.getInt(v, 0);
        }
        return current;
    }

    @Override
    public void start() {
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    /**
     * Removes the same three registrations that start adds, so handleEvent stops receiving these
     * events.
     */
    @Override
    public void stop() {
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);
    }
}
