/*
 * Node for one CPU cell directory, whose KEY_ constants name the child entries that
 * FileSysNode.sync() reads.
 */
package com.nordaria.powermaster.cpu.info;

/**
 * cpu cell info.
 */
public class Cell extends FileSysNode {

    public static final String NAME = "cpu";

    public static final String KEY_ONLINE = "online";
    public static final String KEY_CPUFREQ = "cpufreq";


    public Cell(String des) {
        super(des);
    }

    public Cell(String des, String childDir) {
        super(des, childDir);
    }

}
