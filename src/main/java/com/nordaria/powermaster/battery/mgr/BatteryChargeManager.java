/*
 * Tracks a charging session from battery broadcasts and turns it into a charge stage, a display
 * percentage, an estimated remaining time and an input current reading. After start registers it,
 * handleEvent receives battery-changed, power-connected and power-disconnected messages and keeps
 * the latest BatteryInfo. While charging, it appends one (percent, time) point for each percent
 * level not yet recorded. getRemainChargingTime first fills default fast and continuous totals for
 * the plug type, then swaps in totals measured from those points once enough new ones exist. The
 * slow-phase start time is shared by the event handler and getChargeStage, so asking for a stage
 * can itself start the slow timer.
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
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.lib.utils.ValueFormatUtils;
import com.nordaria.powermaster.battery.info.BatteryInfo;
import com.nordaria.powermaster.battery.info.PtPoint;
import com.nordaria.powermaster.data.CacheData;

import java.util.ArrayList;
import java.util.List;

public class BatteryChargeManager extends IManager implements EventConsumer {
    /**
     * Stages returned by getChargeStage: NONE when unplugged or below zero percent, FAST below 80,
     * CONTINUOUS from 80 up to 100, SLOW for the first ten minutes at 100, and COMPLETE after
     * that.
     */
    public enum ChargeStage {
        NONE,
        FAST,
        CONTINUOUS,
        SLOW,
        COMPLETE
    }

    private static final String TAG = "BatteryChargeManager";
    /**
     * Created lazily by get and shared by all callers.
     */
    private static BatteryChargeManager _instance;

    // 输入电流默认值
    private static final int USB_CONNECT_CHARGE_ELECTRIC_CURRENT_MAX = 500;        // usb模式下直接插入usb线默认电流
    private static final int USB_DISCONNECT_CHARGE_ELECTRIC_CURRENT_MAX = 100;

    // 充电电流读取文件
    private static final String[] USB_CHARGE_ELECTRIC_CURRENT_PATHS = new String[]{
            "/sys/class/power_supply/usb/current_now"
            , "/sys/class/power_supply/usb/current_max"
    };
    /**
     * Candidate sysfs files for the AC supply current, given to mAcCurrentPipe; getElectricCurrent
     * parses what the pipe reads as an int, with 0 when parsing fails.
     */
    private static final String[] AC_CHARGE_ELECTRIC_CURRENT_PATHS = new String[]{
            "/sys/class/power_supply/ac/current_now"
            , "/sys/class/power_supply/ac/current_max"
    };

    // 充电时的关键数据
    private long mLastChargeTime = -1;                                // 上次充电的持续时间(如果间断了，就归零重新计算)
    /**
     * -1 means the slow phase has not started. It is set by the first stage query or
     * battery-changed event at 100%, and it is cleared on connect only if the device stayed
     * unplugged longer than SLOW_CHARGING_STAY_TIME_IF_DISCONNECTED_MILLIS, so a brief replug
     * keeps the slow timer running.
     */
    private long mSlowChargingStartTime = -1;                        // 慢充一开始的时间
    private long mLastConnectedTime = -1;                             // 上次插入充电的时间
    /**
     * Starts at -1, so the first connect always sees now - (-1) > 600000 and resets the slow
     * timer.
     */
    private long mLastDisconnectedTime = -1;                          // 上次停止充电的时间
    /**
     * Estimated milliseconds to go from 0% to 80%; -1 means not yet set, and
     * checkAllRealChargingTotalTime fills it in.
     */
    private long mRealFastChargingTotalTime = -1;                    // 本次真实的快速充电的总时间(一直变化)
    /**
     * Estimated milliseconds to go from 80% to 100%; -1 means not yet set.
     */
    private long mRealContinuousChargingTotalTime = -1;                // 本次真实的连续充电的总时间(一直变化)
    /**
     * Plug type that the records and totals belong to; -1 means none has been adopted yet.
     */
    private long mRealTimeBasePlugged = -1;
    private boolean mAdjustRealFastCharging = false;
    private boolean mAdjustContinuousFastCharging = false;
    /**
     * True from a connect event until the next disconnect event; only while it is true are points
     * recorded.
     */
    private boolean mIsCharging = false;
    /**
     * Holds at most one point per distinct percent, in arrival order, so consecutive entries form
     * the pairs that the average methods measure.
     */
    private List<PtPoint> mChargingRecords = new ArrayList<>();        // 虚拟曲线充电记录
    /**
     * Points added below 80% since the fast total was last replaced by a measured value; it is
     * reset only when that replacement succeeds.
     */
    private int mNewFastRecordCount = 0;
    /**
     * Points added at or above 80% since the continuous total was last replaced by a measured
     * value.
     */
    private int mNewContinuousRecordCount = 0;

    // 电池充电参数(特别需要配置的)
    private static final float FAST_CHARGE_PERCENT_LEVEL = 0f;                                                                    // 快充电区间
    /**
     * Boundary between the fast and continuous stages; exactly 80% already counts as continuous.
     */
    private static final float CONTINUOUS_CHARGE_PERCENT_LEVEL = 80f;                                                            // 连续快充电区间
    /**
     * Ten minutes: both the length of the slow stage and the fixed tail added to every
     * remaining-time estimate.
     */
    private static final long SLOW_CHARGING_TIME_MILLIS = 600000L;                                                               // 慢充充电时间
    private static final long SLOW_CHARGING_STAY_TIME_IF_DISCONNECTED_MILLIS = SLOW_CHARGING_TIME_MILLIS;                        // 慢充地方停留时间，超过这个数值，再一次慢充计数清零
    private static final float SLOW_CHARGE_PERCENT_SLOW_LEVEL = 100f;                                                            // 慢充区间
    /**
     * 72 minutes for 0% to 80% on AC. USB and unknown plug types use double this, and wireless
     * uses triple.
     */
    private static final long DEF_FAST_AC_CHARGING_TIME_MILLIS = 4320000L;                                                       // AC快充(80%)默认时间
    /**
     * 48 minutes for 80% to 100% on AC, scaled by plug type in the same way as the fast default.
     */
    private static final long DEF_CONTINUOUS_AC_CHARGING_TIME_MILLIS = 2880000L;                                                 // AC连续充电默认时间

    /**
     * Latest battery snapshot. It starts from the cached data and is replaced by any incoming
     * message whose obj is a BatteryInfo.
     */
    private BatteryInfo mStats;
    /**
     * 0 is the platform's value for running on battery, so until stats arrive the manager treats
     * the device as unplugged.
     */
    private int mCurrentPlugged = 0;

    private FileSysPipe mUsbCurrentPipe;
    private FileSysPipe mAcCurrentPipe;

    /**
     * Both pipes are created with read permission here, so getElectricCurrent can rely on them
     * being non-null.
     */
    public BatteryChargeManager() {
        mStats = CacheData.batteryStats;
        if (mStats != null) {
            mCurrentPlugged = mStats.getPlugged();
            LogUtils.d(TAG, "plugged stats:" + mCurrentPlugged);
        }
        mUsbCurrentPipe = new FileSysPipe(USB_CHARGE_ELECTRIC_CURRENT_PATHS);
        mUsbCurrentPipe.addPermission(FileSysPipe.PERMISSION_READ);
        mAcCurrentPipe = new FileSysPipe(AC_CHARGE_ELECTRIC_CURRENT_PATHS);
        mAcCurrentPipe.addPermission(FileSysPipe.PERMISSION_READ);
    }

    /**
     * Synchronized, so concurrent first calls still share a single instance.
     */
    public static synchronized BatteryChargeManager get() {
        if (_instance == null) {
            _instance = new BatteryChargeManager();
        }
        return _instance;
    }

    /**
     * The snapshot is updated before the switch, so stage checks in each case use the new stats.
     * Recording runs after the switch, which means a connect message is recorded itself, while a
     * disconnect message is not.
     */
    @Override
    public void handleEvent(Message msg) {
        // 进行数据存储
        if (msg.obj instanceof BatteryInfo) {
            mStats = (BatteryInfo) msg.obj;
            if (mStats != null) {
                // The pipes are refreshed only when the plug type changes, because the readable
                // current file can differ between USB and AC.
                if (mStats.getPlugged() != mCurrentPlugged) {
                    mCurrentPlugged = mStats.getPlugged();
                    LogUtils.d(TAG, "plugged stats:" + mCurrentPlugged);
                    // 刷新文件
                    if (mUsbCurrentPipe != null) {
                        mUsbCurrentPipe.refresh();
                    }
                    if (mAcCurrentPipe != null) {
                        mAcCurrentPipe.refresh();
                    }
                }
            }
        }
        switch (msg.what) {
            case EventType.UI_EVENT_BATTERY_CHANGED:
                // 计算慢充的开始时间
                if (getChargeStage(mStats) == ChargeStage.SLOW) {
                    // Only the first slow-stage event sets the start time; later events keep it,
                    // so the ten-minute countdown is not restarted.
                    if (mSlowChargingStartTime == -1) {
                        mSlowChargingStartTime = System.currentTimeMillis();
                    }
                }
                break;
            case EventType.UI_EVENT_POWER_CONNECTED:
                mLastConnectedTime = System.currentTimeMillis();
                // Example: unplugged for 5 minutes, then replugged, leaves 300000 ≤ 600000, so the
                // slow timer keeps its old start; after 11 minutes unplugged it is cleared.
                if (System.currentTimeMillis() - mLastDisconnectedTime > SLOW_CHARGING_STAY_TIME_IF_DISCONNECTED_MILLIS) {
                    mSlowChargingStartTime = -1;
                }
                mIsCharging = true;
                // 如果充电方式不相等，则清空记录
                if (mStats != null) {
                    // Records are cleared when the plug type differs from the recorded base type,
                    // since timings from another charger would skew the averages; the new type
                    // becomes the base and starts from its own default totals.
                    if (mRealTimeBasePlugged != mStats.getPlugged()) {
                        if (mChargingRecords != null) {
                            mChargingRecords.clear();
                        }
                        // The totals are not refilled here. The next getRemainChargingTime call
                        // adopts the current plug type and reloads its defaults.
                        mRealTimeBasePlugged = -1;
                        mRealFastChargingTotalTime = -1;
                        mRealContinuousChargingTotalTime = -1;
                        mNewFastRecordCount = 0;
                        mNewContinuousRecordCount = 0;
                    }
                }
                break;
            case EventType.UI_EVENT_POWER_DISCONNECTED:
                mLastDisconnectedTime = System.currentTimeMillis();
                mLastChargeTime = -1;
                mIsCharging = false;
                break;
            default:
                break;
        }

        // mIsCharging is set in the switch above, so the event that starts charging is recorded
        // immediately.
        if (mIsCharging) {
            // 计算实际的充电时间
            addChargingRecord(mStats);
        }
    }

    /**
     * 获取充电阶段
     */
    public ChargeStage getChargeStage() {
        return getChargeStage(mStats);
    }

    /**
     * Null stats leave the percent at 0, which gives FAST. Examples: 79.9 gives FAST, 80 gives
     * CONTINUOUS, and 100 gives SLOW or COMPLETE. Reaching 100% also starts the slow timer as a
     * side effect.
     */
    public ChargeStage getChargeStage(BatteryInfo stats) {
        ChargeStage stage;
        float percent = 0f;
        if (stats != null) {
            if (!BatteryUtils.isPlugged(stats.getPlugged())) {
                return ChargeStage.NONE;
            } else {
                percent = stats.getPercent();
            }
        }
        if (Float.compare(percent, 0.0f) < 0) { // 小于0，啥电量都没有
            stage = ChargeStage.NONE;
        } else if (Float.compare(percent, FAST_CHARGE_PERCENT_LEVEL) >= 0 && Float.compare(percent, CONTINUOUS_CHARGE_PERCENT_LEVEL) < 0) { // 快充
            stage = ChargeStage.FAST;
        } else if (Float.compare(percent, CONTINUOUS_CHARGE_PERCENT_LEVEL) >= 0 && Float.compare(percent, SLOW_CHARGE_PERCENT_SLOW_LEVEL) < 0) { // 连续
            stage = ChargeStage.CONTINUOUS;
        } else if (Float.compare(percent, SLOW_CHARGE_PERCENT_SLOW_LEVEL) >= 0) { // 慢充，时间是十分钟
            if (mSlowChargingStartTime == -1) {
                mSlowChargingStartTime = System.currentTimeMillis();
            }
            // Example: with the timer started at t, a query at t+9 min returns SLOW and one at
            // t+10 min returns COMPLETE.
            stage = System.currentTimeMillis() - mSlowChargingStartTime < SLOW_CHARGING_TIME_MILLIS ? ChargeStage.SLOW : ChargeStage.COMPLETE;
        } else {
            LogUtils.e(TAG, "error happen!");
            stage = ChargeStage.NONE;
        }
        return stage;
    }

    /**
     * 获取百分比
     */
    public float getPercent(BatteryInfo stats) {
        float percent = 0f;
        ChargeStage stage = getChargeStage(stats);
        if (stage == ChargeStage.COMPLETE) {
            percent = 100f;
        } else if (stage == ChargeStage.SLOW) {
            LogUtils.d(TAG, "getPercent:" + TimeUtils.getSimpleTimeFormat(System.currentTimeMillis()) + ":" + TimeUtils.getSimpleTimeFormat(mSlowChargingStartTime));
            // 只能取2/3到3/3之间的范围呀
            percent = 66.666664f + (System.currentTimeMillis() - mSlowChargingStartTime) * 100f / 3f / SLOW_CHARGING_TIME_MILLIS;
        } else if (stage == ChargeStage.CONTINUOUS) {
            percent = 33f;
            // Exactly 80% stays at 33. At 90%, for example, the result is 33 + (10/20)*100/3 =
            // 49.67.
            if (Float.compare(stats.getPercent(), CONTINUOUS_CHARGE_PERCENT_LEVEL) > 0 && Float.compare(stats.getPercent(), 100f) <= 0) {
                percent += (stats.getPercent() - CONTINUOUS_CHARGE_PERCENT_LEVEL) / (100f - CONTINUOUS_CHARGE_PERCENT_LEVEL) * 100f / 3f;
            }
        } else if (stats != null) {
            // Example: 40% gives 40/80*100/3 = 16.67.
            percent = stats.getPercent() / CONTINUOUS_CHARGE_PERCENT_LEVEL * 100f / 3f;
        }
        // Clamps the result of a negative battery percent to 0.
        if (Float.compare(percent, 0.0f) < 0) {
            percent = 0f;
        }
        if (Float.compare(percent, 100f) > 100) {
            percent = 100f;
        }
        return percent;
    }

    /**
     * 获取输入电流，实时与否(如果没有充电，就是0)
     */
    public int getElectricCurrent(boolean force) {
        int usb = 0;
        int ac = 0;
        int max;
        if (force || BatteryUtils.isPlugged(mCurrentPlugged)) {
            if (mUsbCurrentPipe != null) {
                // The USB pipe is refreshed only on a forced read, while the AC pipe below is
                // refreshed on every read.
                if (force) {
                    mUsbCurrentPipe.refresh();
                }
                usb = ValueFormatUtils.getInt(mUsbCurrentPipe.read(), 0);
            }
            if (mAcCurrentPipe != null) {
                if (mAcCurrentPipe != null) {
                    mAcCurrentPipe.refresh();
                }
                ac = ValueFormatUtils.getInt(mAcCurrentPipe.read(), 0);
            }
        }

        // Takes the larger of the two supplies and raises negative readings to 0.
        max = Math.max(usb, ac);
        max = Math.max(max, 0);
        // 单位是mA，所以这里需要处理一下
        if (max < 10000) {
            max = max * 1000;
        }
        LogUtils.d(TAG, "usb:" + usb + " ac:" + ac + " final:" + max);
        // Fallbacks apply only on a forced read that found nothing while plugged, in the scaled
        // unit.
        if (force && max <= 0 && BatteryUtils.isPlugged(mCurrentPlugged)) {
            // The fallbacks are 1000000 for AC, 250000 for wireless and 500000 (the 500 mA USB
            // default, scaled) for any other plug type.
            if (mCurrentPlugged == android.os.BatteryManager.BATTERY_PLUGGED_AC) {
                max = 1000000;
            } else if (mCurrentPlugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                max = 250000;
            } else {
                max = USB_CONNECT_CHARGE_ELECTRIC_CURRENT_MAX * 1000;
            }
        }
        return max;
    }

    @Override
    public void start() {
        // handleEvent only receives these three event types, and stop removes exactly the same
        // three.
        EventController.get().addEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().addEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        EventController.get().removeEventConsumer(EventType.UI_EVENT_BATTERY_CHANGED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_CONNECTED, this);
        EventController.get().removeEventConsumer(EventType.UI_EVENT_POWER_DISCONNECTED, this);
    }

    /**
     * 获取剩余充电时间
     */
    public long getRemainChargingTime(BatteryInfo stats) {
        long time = -1;
        if (stats != null && BatteryUtils.isPlugged(stats.getPlugged())) {
            // 计算真实剩余时间
            checkAllRealChargingTotalTime(stats.getPlugged());
            ChargeStage stage = getChargeStage(stats);
            switch (stage) {
                case FAST:
                    time = (long) (mRealFastChargingTotalTime * (CONTINUOUS_CHARGE_PERCENT_LEVEL - stats.getPercent()) / CONTINUOUS_CHARGE_PERCENT_LEVEL);
                    time += mRealContinuousChargingTotalTime + SLOW_CHARGING_TIME_MILLIS;
                    break;
                case CONTINUOUS:
                    // Example with the AC default at 90%: 2880000*10/20 = 1440000, plus 600000,
                    // gives 2040000 ms.
                    time = (long) (mRealContinuousChargingTotalTime * (SLOW_CHARGE_PERCENT_SLOW_LEVEL - stats.getPercent()) / (SLOW_CHARGE_PERCENT_SLOW_LEVEL - CONTINUOUS_CHARGE_PERCENT_LEVEL));
                    time += SLOW_CHARGING_TIME_MILLIS;
                    break;
                case SLOW:
                    // This is what remains of the ten minutes counted from mSlowChargingStartTime.
                    time = SLOW_CHARGING_TIME_MILLIS - System.currentTimeMillis() + mSlowChargingStartTime;
                    break;
                case COMPLETE:
                    time = 0;
                    break;
                default:
                    break;
            }
        }
        return time;
    }

    /**
     * 动态计算充电时间
     */
    private void checkAllRealChargingTotalTime(int plugged) {
        // The plug type is recorded on first use and again after a connect with another type; the
        // connect event compares against it to decide whether to drop old records.
        if (mRealTimeBasePlugged == -1) {
            mAdjustRealFastCharging = false;
            mAdjustContinuousFastCharging = false;
            mRealTimeBasePlugged = plugged;
        }
        // These defaults are used until enough measured points exist to replace them.
        if (mRealFastChargingTotalTime == -1) {
            if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC) {
                mRealFastChargingTotalTime = DEF_FAST_AC_CHARGING_TIME_MILLIS;
            } else if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB) {
                mRealFastChargingTotalTime = DEF_FAST_AC_CHARGING_TIME_MILLIS * 2;
            } else if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                mRealFastChargingTotalTime = DEF_FAST_AC_CHARGING_TIME_MILLIS * 3;
            } else {
                mRealFastChargingTotalTime = DEF_FAST_AC_CHARGING_TIME_MILLIS * 2;
            }
            LogUtils.d(TAG, "mRealFastChargingTotalTime is invalid, set the time:" + mRealFastChargingTotalTime);
        }

        // Needs more than five new fast points, and the measured average is accepted only under
        // five minutes per percent. Example: 50000 ms per percent gives a total of 4000000. If the
        // average is rejected, the counter is kept, so the check is retried on every call.
        if (mNewFastRecordCount > 5) {
            long averageTime = getFastOnePercentChargingTime();
            if (averageTime > 0 && averageTime < 5 * 60 * 1000) {
                mRealFastChargingTotalTime = 80L * averageTime;
                mNewFastRecordCount = 0;
                LogUtils.d(TAG, "mNewFastRecordCount > 5, get the average time:" + mRealFastChargingTotalTime);
            }
        }

        if (mRealContinuousChargingTotalTime == -1) {
            if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC) {
                mRealContinuousChargingTotalTime = DEF_CONTINUOUS_AC_CHARGING_TIME_MILLIS;
            } else if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB) {
                mRealContinuousChargingTotalTime = DEF_CONTINUOUS_AC_CHARGING_TIME_MILLIS * 2;
            } else if (plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                mRealContinuousChargingTotalTime = DEF_CONTINUOUS_AC_CHARGING_TIME_MILLIS * 3;
            } else {
                mRealContinuousChargingTotalTime = DEF_CONTINUOUS_AC_CHARGING_TIME_MILLIS * 2;
            }
            LogUtils.d(TAG, "mRealContinuousChargingTotalTime is invalid, set the time:" + mRealContinuousChargingTotalTime);
        }
        if (mNewContinuousRecordCount > 5) {
            long averageTime = getContinuousOnePercentChargingTime();
            // The continuous average must be under ten minutes per percent and is scaled by the 20
            // percent span. Example: 120000 ms gives 2400000.
            if (averageTime > 0 && averageTime < 10 * 60 * 1000) {
                mRealContinuousChargingTotalTime = 20L * averageTime;
                mNewContinuousRecordCount = 0;
                LogUtils.d(TAG, "mNewContinuousRecordCount > 5, get the average time:" + mRealContinuousChargingTotalTime);
            }
        }
    }

    /**
     * 添加充电记录(只要百分点不相同，就要变化)
     */
    private void addChargingRecord(BatteryInfo stats) {
        if (stats != null) {
            if (mChargingRecords == null) {
                mChargingRecords = new ArrayList<>();
                mNewFastRecordCount = 0;
                mNewContinuousRecordCount = 0;
            }
            boolean hasExist = false;
            for (PtPoint point : mChargingRecords) {
                if (point != null && Float.compare(point.getPercent(), stats.getPercent()) == 0) {
                    hasExist = true;
                    break;
                }
            }
            if (!hasExist) {
                mChargingRecords.add(new PtPoint(stats.getPercent(), System.currentTimeMillis()));
                if (Float.compare(stats.getPercent(), CONTINUOUS_CHARGE_PERCENT_LEVEL) < 0) {
                    mNewFastRecordCount++;
                } else {
                    mNewContinuousRecordCount++;
                }
            }
        }
    }

    /**
     * 获得快速充电平均时间
     */
    private long getFastOnePercentChargingTime() {
        long sumTime = -1;
        long resultTime = -1;
        if (mChargingRecords != null && mChargingRecords.size() >= 2) {
            int validCount = 0;
            for (int i = 0; i < mChargingRecords.size() - 1; i++) {
                PtPoint point1 = mChargingRecords.get(i);
                PtPoint point2 = mChargingRecords.get(i + 1);
                if (point1 != null && point2 != null) {
                    if (Float.compare(point1.getPercent(), CONTINUOUS_CHARGE_PERCENT_LEVEL) < 0 && Float.compare(point2.getPercent(), CONTINUOUS_CHARGE_PERCENT_LEVEL) < 0) {
                        float percent = point2.getPercent() - point1.getPercent();
                        long time = point2.getTime() - point1.getTime();
                        if (Float.compare(percent, 0f) > 0) {
                            long temp = (long) (time / percent);
                            if (temp > 0 && temp < 5 * 60 * 1000) {
                                // The -1 starting value of sumTime is overwritten by the first
                                // valid value, so it does not bias the sum.
                                if (validCount != 0) {
                                    sumTime += temp;
                                } else {
                                    sumTime = temp;
                                }
                                validCount++;
                            }
                        }
                    }
                }
            }
            if (validCount > 5) {
                resultTime = sumTime / validCount;
            }
        }
        return resultTime;
    }

    /**
     * 获得连续充电平均时间
     */
    private long getContinuousOnePercentChargingTime() {
        long sumTime = -1;
        long resultTime = -1;
        if (mChargingRecords != null && mChargingRecords.size() >= 2) {
            int validCount = 0;
            for (int i = 0; i < mChargingRecords.size() - 1; i++) {
                PtPoint point1 = mChargingRecords.get(i);
                PtPoint point2 = mChargingRecords.get(i + 1);

                if (point1 != null && point2 != null) {
                    if (Float.compare(point1.getPercent(), CONTINUOUS_CHARGE_PERCENT_LEVEL) > 0 && Float.compare(point2.getPercent(), CONTINUOUS_CHARGE_PERCENT_LEVEL) > 0) {
                        float percent = point2.getPercent() - point1.getPercent();
                        long time = point2.getTime() - point1.getTime();
                        if (Float.compare(percent, 0) > 0) {
                            long temp = (long) (time / percent);
                            if (temp > 0 && temp < 10 * 60 * 1000) {
                                if (validCount != 0) {
                                    sumTime += temp;
                                } else {
                                    sumTime = temp;
                                }
                                validCount++;
                            }
                        }
                    }
                }
            }
            if (validCount > 5) {
                resultTime = sumTime / validCount;
            }
        }
        return resultTime;
    }
}
