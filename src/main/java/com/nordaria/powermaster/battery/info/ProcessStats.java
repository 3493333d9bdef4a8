/*
 * Parcelable pair of a CPU time and a power figure for one process, with plain getters and setters
 * and a labelled text dump in toString.
 */
package com.nordaria.powermaster.battery.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用进程统计信息
 */
public class ProcessStats implements Parcelable {
    private long cpuTime;   // 运行时间
    private double power;   // 耗电量

    public void setCpuTime(long val) {
        this.cpuTime = val;
    }

    public long getCpuTime() {
        return this.cpuTime;
    }

    public void setPower(double val) {
        this.power = val;
    }

    public double getPower() {
        return this.power;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<<<ProcessStats>>>\n");
        sb.append("cpuTime:" + cpuTime + "\n");
        sb.append("power:" + power + "\n");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes cpuTime as a long and then power as a double. createFromParcel reads them back in the
     * same order, so both methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cpuTime);
        dest.writeDouble(power);
    }

    public static final Creator<ProcessStats> CREATOR = new Creator<ProcessStats>() {
        @Override
        public ProcessStats createFromParcel(Parcel source) {
            // Starts from zeroed fields and overwrites both from the parcel.
            ProcessStats info = new ProcessStats();

            info.cpuTime = source.readLong();
            info.power = source.readDouble();

            return info;
        }

        @Override
        public ProcessStats[] newArray(int size) {
            return new ProcessStats[size];
        }
    };
}
