package com.nordaria.powermaster.mgr;

import android.text.TextUtils;

import com.nordaria.lib.utils.CloserUtils;
import com.nordaria.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Total CPU load from the "cpu" line of /proc/stat. Each update() takes a sample; the percent is
 * the busy share of the jiffies between the last two samples, 0 until two samples exist.
 */
public class CpuTrackManager {
    private static final String TAG = "CpuTrackManager";

    private static final String PROC_STAT_PATH = "/proc/stat";

    /**
     * -1 marks that no sample exists yet; a percent is computed only once mLastTotal is 0 or more.
     */
    private long mLastTotal = -1;
    private long mLastIdle = -1;
    private float mTotalCpuPercent = 0;

    private static CpuTrackManager _instance;

    public static synchronized CpuTrackManager get() {
        if (_instance == null) {
            _instance = new CpuTrackManager();
        }
        return _instance;
    }

    /**
     * Reads one line of /proc/stat. An unreadable or malformed line keeps the previous sample and
     * percent.
     */
    public synchronized void update() {
        long[] sample = readCpuLine();
        if (sample == null) {
            return;
        }

        long total = sample[0];
        long idle = sample[1];
        // This also skips a sample whose total did not grow, which would divide by zero. The
        // sample is still stored as the new baseline.
        if (mLastTotal >= 0 && total > mLastTotal) {
            long totalDelta = total - mLastTotal;
            long idleDelta = idle - mLastIdle;
            // E.g. total 1000 to 1200 and idle 800 to 950: (200 - 150) * 100 / 200 = 25 percent.
            float percent = (totalDelta - idleDelta) * 100f / totalDelta;
            // Clamped to 0..100 in case the idle counter moves oddly between samples.
            mTotalCpuPercent = Math.max(0, Math.min(100, percent));
        }
        mLastTotal = total;
        mLastIdle = idle;
    }

    /**
     * Busy share in percent, 0 to 100, as of the last update().
     */
    public synchronized float getTotalCpuPercent() {
        return mTotalCpuPercent;
    }

    /**
     * The line is "cpu user nice system idle iowait irq softirq steal guest guest_nice"; returns
     * {total, idle} in jiffies over the first eight (guest time is already inside user and nice),
     * idle counting iowait too, or null when it cannot be read.
     */
    private long[] readCpuLine() {
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(PROC_STAT_PATH));
            // Only the first line is read; in /proc/stat that is the aggregate "cpu" line.
            line = reader.readLine();
        } catch (IOException e) {
            LogUtils.e(TAG, "read " + PROC_STAT_PATH + " failed: " + e);
        } finally {
            // Closed whether or not the read succeeded.
            CloserUtils.close(reader);
        }

        if (TextUtils.isEmpty(line) || !line.startsWith("cpu ")) {
            return null;
        }

        String[] fields = line.trim().split("\\s+");
        // Fewer than five fields means there is no idle column at index 4.
        if (fields.length < 5) {
            return null;
        }

        long total = 0;
        long idle = 0;
        try {
            // Stops at index 8, steal. A shorter line sums only the columns it has.
            for (int i = 1; i < fields.length && i <= 8; i++) {
                long value = Long.parseLong(fields[i]);
                total += value;
                // fields 4 and 5 are idle and iowait
                if (i == 4 || i == 5) {
                    idle += value;
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "bad cpu line: " + line);
            return null;
        }

        return new long[] { total, idle };
    }
}
