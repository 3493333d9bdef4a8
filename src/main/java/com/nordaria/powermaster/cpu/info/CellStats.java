/*
 * Node for a cpufreq stats directory, exposing its time-in-state and total-transition files as
 * KEY_ constants for sync().
 */
package com.nordaria.powermaster.cpu.info;

public class CellStats extends FileSysNode {

    public static final String NAME = "stats";

    public static final String KEY_TIME_IN_STATE = "time_in_state";
    public static final String KEY_TOTAL_TRANS = "total_trans";

    public CellStats(String des) {
        super(des);
    }

    public CellStats(String des, String childDir) {
        super(des, childDir);
    }

}
