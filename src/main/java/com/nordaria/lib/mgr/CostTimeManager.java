/*
 * Measures elapsed time between named checkpoints and logs it. A key is started with
 * setInitPointTime, which resets its list to a single timestamp; each later setNextPointTime logs
 * the time since that start and since the previous point, then appends its own. The per-key lists
 * live in one process-wide singleton.
 */
package com.nordaria.lib.mgr;

import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CostTimeManager {
    private static final String TAG = "CostTimeManager";

    private static CostTimeManager _instance;
    public static synchronized CostTimeManager get() {
        if (_instance == null) {
            _instance = new CostTimeManager();
        }
        return _instance;
    }

    /**
     * Index 0 of each list is the start time and the last index is the most recent point.
     */
    private Map<String, List<Long>> mTimeMaps = new ConcurrentHashMap<String, List<Long>>(); //<key,list<times>>

    public void setInitPointTime(String key) {
        setInitPointTime(key, null);
    }

    public void setInitPointTime(String key, String desc) {
        setInitPointTime(key, System.currentTimeMillis(), desc);
    }

    public void setInitPointTime(String key, long time) {
        setInitPointTime(key, time, null);
    }

    /**
     * Restarting an existing key clears its list in place, so its earlier points are lost.
     */
    public void setInitPointTime(String key, long time, String desc) {
        if (mTimeMaps == null) {
            mTimeMaps = new ConcurrentHashMap<String, List<Long>>();
        }
        List<Long> curTimePoints = mTimeMaps.get(key);
        if (curTimePoints == null) {
            curTimePoints = new ArrayList<Long>();
            mTimeMaps.put(key, curTimePoints);
        } else {
            curTimePoints.clear();
        }
        curTimePoints.add(time);
    }

    public void setNextPointTime(String key) {
        setNextPointTime(key, null);
    }

    public void setNextPointTime(String key, String desc) {
        setNextPointTime(key, System.currentTimeMillis(), desc);
    }

    public void setNextPointTime(String key, long time) {
        setNextPointTime(key, time, null);
    }

    /**
     * Does nothing for a key that was never started or has been cleared. Example: a start at 1000,
     * then points at 1500 and 1800, log 500 500 and then 800 300, the total since the start
     * followed by the step since the last point.
     */
    public void setNextPointTime(String key, long time, String desc) {
        if (mTimeMaps == null || mTimeMaps.get(key) == null || mTimeMaps.get(key).size() < 1) {
            return;
        }
        List<Long> timePoints = mTimeMaps.get(key);
        final int timePointSize = timePoints.size();
        long initTime = timePoints.get(0);
        long lastTime = timePoints.get(timePointSize-1);
        LogUtils.d(TAG, "Cost time delAllTime & delStepTime:"+(time-initTime)+" "+(time-lastTime)+(TextUtils.isEmpty(desc)?"":" "+desc));
        timePoints.add(time);
    }

    public void clearPointTimes(String key) {
        if (mTimeMaps != null) {
            mTimeMaps.remove(key);
        }
    }
}
