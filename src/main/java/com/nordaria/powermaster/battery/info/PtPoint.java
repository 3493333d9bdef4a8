/*
 * Value pair linking a battery percentage to a moment in time, with setters, getters and a
 * labelled toString.
 */
package com.nordaria.powermaster.battery.info;

/**
 * Percent-Time Point: 百分比-时间 坐标型数据
 * <BLOCKQUOTE>
 * percent: 对应当前时间的电池百分比<BR>
 * time: 某个时刻时间
 * </BLOCKQUOTE>
 */
public class PtPoint {
    private float percent;
    private long time;

    /**
     * Leaves percent at 0 and time at 0 until the setters run.
     */
    public PtPoint() {
    }

    /**
     * Stores both values as given, without range checks.
     */
    public PtPoint(float percent, long time) {
        this.percent = percent;
        this.time = time;
    }

    public void setPercent(float val) {
        this.percent = val;
    }

    public float getPercent() {
        return this.percent;
    }

    public void setTime(long val) {
        this.time = val;
    }

    public long getTime() {
        return this.time;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<<<PtPoint>>>\n");
        sb.append("percent:" + percent + "\n");
        sb.append("time:" + time + "\n");

        return sb.toString();
    }
}
