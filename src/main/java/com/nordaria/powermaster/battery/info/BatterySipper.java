/*
 * Holds the drain record for one source, tagged with a DrainType: its identity, power, percentage
 * and a set of usage counters. Callers can overwrite each counter with its setter or add to it
 * with the matching inc method, so totals build up over repeated samples until a setter replaces
 * them. The process map starts empty and can be swapped out as a whole. toString writes most
 * fields, one per line, for logging, but leaves out drawable, power and the process map.
 */
package com.nordaria.powermaster.battery.info;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 电池状态统计相关类 <br>
 * 主要包含Drawable，packageName，percent等基本信息
 */
public class BatterySipper {
    /**
     * Kind of drain this sipper represents. It is set by the full constructor or setDrainType and
     * stays null after the no-arg constructor.
     */
    public enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        SCREEN,
        APP
    }

    private Drawable drawable;      //描绘的图片
    private int icon;
    private String packageName; //包的名称
    private String name;        //电池电量统计的类型名称
    /**
     * Starts at -1 and keeps that value until setUid or the full constructor assigns one.
     */
    private int uid = -1;       //应用的id信息
    private DrainType drainType;
    private double power;       //耗电量
    private double percent;     //耗电量占比
    private double otherPercent;
    private int processNum;     //进程数量
    /**
     * Starts as an empty HashMap, so getProcessStats returns a map rather than null unless
     * setProcessStats is given null.
     */
    private Map<String, ProcessStats> processStats = new HashMap<String, ProcessStats>();
    /**
     * These counters start at 0 and grow through the inc methods with plain addition, so a total
     * that passes Long.MAX_VALUE wraps to a negative value.
     */
    private long usageTime;
    private long cpuTime;
    private long gpsTime;
    private long wifiTime;
    private long cpuFgTime;     //在前台的
    private long wakeLockTime;
    private long recTcpBytes;
    private long sentTcpBytes;

    public BatterySipper() {
    }

    /**
     * Stores name, type, uid and power as given; the uid may be -1 and the power any double.
     */
    public BatterySipper(String name, DrainType type, int icon, int uid, double power) {
        this.name = name;
        this.drainType = type;
        // Only a positive icon is kept, so passing 0 or -5 leaves getIcon() at its default 0.
        if (icon > 0) {
            this.icon = icon;
        }
        this.power = power;
        this.uid = uid;
    }

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public void setIcon(int value) {
        icon = value;
    }

    public int getIcon() {
        return icon;
    }

    public void setDrawable(Drawable value) {
        drawable = value;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setUid(int value) {
        uid = value;
    }

    public int getUid() {
        return uid;
    }

    public void setDrainType(DrainType value) {
        drainType = value;
    }

    public DrainType getDrainType() {
        return drainType;
    }

    public void setUsageTime(long value) {
        this.usageTime = value;
    }

    /**
     * Adds to the running total instead of replacing it: 1000 and then 250 give 1250. Call
     * setUsageTime(0) first to start counting again.
     */
    public void incUsageTime(long value) {
        this.usageTime += value;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setCpuTime(long value) {
        this.cpuTime = value;
    }

    public void incCpuTime(long value) {
        this.cpuTime += value;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public void incGpsTime(long value) {
        gpsTime += value;
    }

    public void setGpsTime(long value) {
        this.gpsTime = value;
    }

    public long getGpsTime() {
        return this.gpsTime;
    }

    public void incWifiTime(long value) {
        wifiTime += value;
    }

    public void setWifiTime(long value) {
        this.wifiTime = value;
    }

    public long getWifiTime() {
        return this.wifiTime;
    }

    public void incCpuFgTime(long value) {
        cpuFgTime += value;
    }

    public void setCpuFgTime(long value) {
        this.cpuFgTime = value;
    }

    public long getCpuFgTime() {
        return cpuFgTime;
    }

    public void incWakeLockTime(long value) {
        wakeLockTime += value;
    }

    public void setWakeLockTime(long value) {
        this.wakeLockTime = value;
    }

    public long getWakeLockTime() {
        return wakeLockTime;
    }

    public void incRecTcpBytes(long value) {
        recTcpBytes += value;
    }

    public void setRecTcpBytes(long value) {
        this.recTcpBytes = value;
    }

    public long getRecTcpBytes() {
        return recTcpBytes;
    }

    public void incSentTcpBytes(long value) {
        sentTcpBytes += value;
    }

    public void setSentTcpBytes(long value) {
        this.sentTcpBytes = value;
    }

    public long getSentTcpBytes() {
        return sentTcpBytes;
    }

    /**
     * Stored as given; nothing here derives it from power or checks that it falls in a range.
     */
    public void setPercent(double value) {
        percent = value;
    }

    public double getPercent() {
        return percent;
    }

    public void setOtherPercent(double value) {
        otherPercent = value;
    }

    public double getOtherPercent() {
        return otherPercent;
    }

    /**
     * Stores the caller's map reference, so later changes through either the caller's reference or
     * getProcessStats affect the same map.
     */
    public void setProcessStats(Map<String, ProcessStats> value) {
        processStats = value;
    }

    public Map<String, ProcessStats> getProcessStats() {
        return processStats;
    }

    /**
     * Adds to any power the constructor or setPower set earlier; percent is not recalculated and
     * must be set separately.
     */
    public void incPower(double value) {
        power += value;
    }

    public void setPower(double value) {
        power = value;
    }

    public double getPower() {
        return power;
    }

    public void setProcessNum(int value) {
        processNum = value;
    }

    public int getProcessNum() {
        return processNum;
    }

    /**
     * A null name, packageName or drainType is printed as the text null.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<<<BatterySipper>>>\n");
        buffer.append("name:" + name + "\n");
        buffer.append("icon:" + icon + "\n");
        buffer.append("packageName:" + packageName + "\n");
        buffer.append("uid:" + uid + "\n");
        buffer.append("drainType:" + drainType + "\n");
        buffer.append("usageTime:" + usageTime + "\n");
        buffer.append("cpuTime:" + cpuTime + "\n");
        buffer.append("gpsTime:" + gpsTime + "\n");
        buffer.append("wifiTime:" + wifiTime + "\n");
        buffer.append("cpuFgTime:" + cpuFgTime + "\n");
        buffer.append("wakeLockTime:" + wakeLockTime + "\n");
        buffer.append("recTcpBytes:" + recTcpBytes + "\n");
        buffer.append("sentTcpBytes:" + sentTcpBytes + "\n");
        buffer.append("percent:" + percent + "\n");
        buffer.append("otherPercent:" + otherPercent + "\n");
        buffer.append("processNum:" + processNum + "\n");
        return buffer.toString();
    }
}
