/*
 * Node for a cell's cpufreq directory whose KEY_ constants name the entries FileSysNode.sync()
 * reads. Its sync override also parses the available-governors list once into a fixed flag array.
 * A slot in mScalingGovernorsOrder becomes true when the governor at the same index of
 * CONST_SCALING_GOVERNORS_ORDER appears in that list.
 */
package com.nordaria.powermaster.cpu.info;

import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;

public class CellFreq extends FileSysNode {

    public static final String NAME = "cpufreq";

    public static final String KEY_CPUINFO_CUR_FREQ = "cpuinfo_cur_freq";
    public static final String KEY_CPUINFO_MAX_FREQ = "cpuinfo_max_freq";
    public static final String KEY_CPUINFO_MIN_FREQ = "cpuinfo_min_freq";
    public static final String KEY_CPUINFO_TRANSITION_LATENCY = "cpuinfo_transition_latency";

    public static final String KEY_SCALING_AVAILABLE_FREQUENCIES = "scaling_available_frequencies";
    public static final String KEY_SCALING_AVAILABLE_GOVERNORS = "scaling_available_governors";
    public static final String KEY_SCALING_CUR_FREQ = "scaling_cur_freq";
    public static final String KEY_SCALING_DRIVER = "scaling_driver";
    public static final String KEY_SCALING_GOVERNOR = "scaling_governor";
    public static final String KEY_SCALING_MAX_FREQ = "scaling_max_freq";
    public static final String KEY_SCALING_MIN_FREQ = "scaling_min_freq";
    public static final String KEY_SCALING_SETSPEED = "scaling_setspeed";

    public static final String KEY_AFFECTED_CPUS = "affected_cpus";

    public static final String KEY_STATS = "stats";
    public static final String KEY_CPU_UTILIZATION = "cpu_utilization";
    public static final String KEY_RELATED_CPUS = "related_cpus";

    public static final String KEY_SYS_CAP_FREQ = "sys_cap_freq";
    public static final String KEY_THERMAL_CAP_FREQ = "thermal_cap_freq";

    /**
     * Index order here gives each slot of mScalingGovernorsOrder its meaning, and the loop below
     * indexes both arrays together, so they must stay the same length.
     */
    public static final String[] CONST_SCALING_GOVERNORS_ORDER = new String[]{
            "powersave",
            "ondemand",
            "interactive",
            "conservative",
            "userspace",
            "performance"
    };
    /**
     * Set after the first parse so that later syncs of the governors key skip parsing; nothing
     * here clears the flags once set.
     */
    private boolean mHasScalingGovernorsOrder = false;
    public boolean[] mScalingGovernorsOrder = new boolean[6];

    public CellFreq(String des) {
        super(des);
    }

    public CellFreq(String des, String childDir) {
        super(des, childDir);
    }

    @Override
    public boolean sync(String key, boolean syncSub) {
        boolean result = super.sync(key, syncSub);
        // Parsing runs only when the base read succeeded, the key is the governors list (matched
        // ignoring case), and no earlier parse has happened.
        if (result && !mHasScalingGovernorsOrder) {
            if (KEY_SCALING_AVAILABLE_GOVERNORS.equalsIgnoreCase(key) && mNodeData != null && mNodeData.get(KEY_SCALING_AVAILABLE_GOVERNORS) != null) {
                String governors = String.valueOf(mNodeData.get(KEY_SCALING_AVAILABLE_GOVERNORS));
                LogUtils.d("governors:" + governors);
                // Example: "ondemand performance" gives two tokens matching indices 1 and 5, so
                // only those two flags become true; unknown names and the empty tokens left by
                // repeated spaces are skipped.
                String[] tempStrArr = governors.split(" ");
                if (tempStrArr != null) {
                    LogUtils.d("governors:" + governors + " split size:" + tempStrArr.length);
                    for (String temp : tempStrArr) {
                        if (!TextUtils.isEmpty(temp)) {
                            for (int i = 0; i < CONST_SCALING_GOVERNORS_ORDER.length; i++) {
                                if (CONST_SCALING_GOVERNORS_ORDER[i].equalsIgnoreCase(temp.trim())) {
                                    mScalingGovernorsOrder[i] = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Marked done even when no token matched, so a list with no known governor is not
                // parsed again on this node.
                mHasScalingGovernorsOrder = true;
                StringBuilder sb = new StringBuilder();
                for (Boolean cell : mScalingGovernorsOrder) {
                    sb.append(cell + " ");
                }
                LogUtils.d("final result:" + sb.toString());
            }
        }
        return result;
    }

}
