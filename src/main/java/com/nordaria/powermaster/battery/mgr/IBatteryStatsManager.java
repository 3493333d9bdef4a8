/*
 * Sets out the battery service contract. init takes an Android Context; the other calls return a
 * BatteryStats snapshot, charging stats, usage, remaining and charging time figures as longs, and
 * separate software and hardware BatterySipper lists.
 */
package com.nordaria.powermaster.battery.mgr;

import android.content.Context;

import com.nordaria.powermaster.battery.info.BatterySipper;
import com.nordaria.powermaster.battery.info.BatteryStats;
import com.nordaria.powermaster.battery.info.ChargeStats;

import java.util.List;

/**
 * @Desc 电池管理接口类
 */
public interface IBatteryStatsManager {
    public void init(Context context);

    /**
     * The returned BatteryStats gives a getPercent of 0 whenever its scale is 0 or less.
     */
    public BatteryStats getBatteryInfo();

    public ChargeStats getChargingStats();
    /**
     * @Desc 获取电池使用时间
     */
    public long getUsageTimeMillis();

    /**
     * @Desc 估计到电量耗完之前的可用时间
     */
    public long getAvailableTimeMillis();

    /**
     * @Desc 获取已充电时间
     */
    public long getChargedTimeMillis();

    /**
     * @Desc 估计到充满电量之前的剩余时间
     */
    public long getRemainChargingTimeMillis();

    /**
     * @desc 获取系统软件的耗电列表
     */
    public List<BatterySipper> getSoftBatterySippers();

    /**
     * @Desc 获取系统硬件的耗电列表
     */
    public List<BatterySipper> getHardBatterySippers();

}
