package com.nordaria.powermaster.battery.info;

/**
 * 充电统计信息
 */
public class ChargeStats {
}
