package com.nordaria.powermaster.battery.core;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.battery.proxy.ProcProxy;

import java.util.Map;

/**
 * Singleton that totals the CPU power and times of one uid's processes. The results stay in
 * fields until the next calProcessStats call replaces them.
 */
public class ProcessStatsCore {

    private static final String TAG = "ProcessStatsCore";

    private static ProcessStatsCore _instance;

    /**
     * cpu power, divided by 1000 by the caller
     */
    private double mPower;

    /**
     * cpu time in milliseconds
     */
    private long mCpuTime;

    /**
     * foreground cpu time in milliseconds
     */
    private long mCpuFgTime;

    public static synchronized ProcessStatsCore get() {
        if (_instance == null) {
            _instance = new ProcessStatsCore();
        }
        return _instance;
    }

    /**
     * @param procStats    BatteryStatsImpl.Uid.Proc objects by process name
     * @param which        stats type
     * @param speedSteps   number of CPU speed steps
     * @param powerPerStep CPU active power at each speed step
     */
    public void calProcessStats(Map<String, Object> procStats, int which, int speedSteps,
            double[] powerPerStep) {
        // All three are reset first, so an empty procStats map gives zeros rather than the
        // previous uid's totals.
        mPower = 0;
        mCpuTime = 0;
        mCpuFgTime = 0;

        // Allocated once and reused for every process; each slot is rewritten before it is read.
        // powerPerStep must hold at least speedSteps values.
        long[] cpuSpeedStepTimes = new long[speedSteps];
        for (Object proc : procStats.values()) {
            final long userTime = ProcProxy.getUserTime(proc, which);
            final long systemTime = ProcProxy.getSystemTime(proc, which);
            mCpuFgTime += ProcProxy.getForegroundTime(proc, which) * 10; // convert to millis
            // e.g. userTime 30 and systemTime 20 give (30 + 20) * 10 = 500 ms.
            final long tmpCpuTime = (userTime + systemTime) * 10; // convert to millis

            // The process's CPU time is spread over the speed steps by the share of time spent
            // at each.
            long totalTimeAtSpeeds = 0;
            for (int step = 0; step < speedSteps; step++) {
                cpuSpeedStepTimes[step] = ProcProxy.getTimeAtCpuSpeedStep(proc, step, which);
                totalTimeAtSpeeds += cpuSpeedStepTimes[step];
            }
            // Avoids dividing by zero: with no step times every ratio is 0, so the process adds
            // CPU time but no power.
            if (totalTimeAtSpeeds == 0) {
                totalTimeAtSpeeds = 1;
            }
            for (int step = 0; step < speedSteps; step++) {
                double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
                // e.g. step times {1, 3} and 500 ms add 125 * powerPerStep[0] + 375 *
                // powerPerStep[1].
                mPower += ratio * tmpCpuTime * powerPerStep[step];
            }
            mCpuTime += tmpCpuTime;
        }
        // Statistics may not have been gathered yet.
        if (mCpuFgTime > mCpuTime) {
            // Keeps getCpuTime() no smaller than getCpuFgTime().
            mCpuTime = mCpuFgTime;
        }
        LogUtils.d(TAG, "cpu power:" + mPower + " cpuTime:" + mCpuTime + " cpuFgTime:" + mCpuFgTime);
    }

    public double getPower() {
        return mPower;
    }

    public long getCpuTime() {
        return mCpuTime;
    }

    public long getCpuFgTime() {
        return mCpuFgTime;
    }
}
