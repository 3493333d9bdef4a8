/*
 * Finds CPU cell directories under a given path and builds a recursively synced Cell for each one.
 * The constructor lists the path's entries and keeps those named cpu followed only by digits. It
 * then syncs every Cell, with CostTimeManager points under TAG around the whole scan. Callers read
 * the result through the getters.
 */
package com.nordaria.powermaster.cpu.info;

import android.text.TextUtils;

import com.nordaria.lib.mgr.CostTimeManager;
import com.nordaria.lib.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * cpu info.
 */
public class Cpu {

    private static final String TAG = "Cpu";

    private String mPath;

    /**
     * Stays null when the path is empty, cannot be listed, or has no entries; the getters then
     * report zero cells or null.
     */
    private List<Cell> mCellList;

    public Cpu(String path) {
        CostTimeManager.get().setInitPointTime(TAG);
        mPath = path;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            File[] tempList = file.listFiles();
            File temp;
            if (tempList != null && tempList.length > 0) {
                mCellList = new ArrayList<>();
                for (int i = 0; i < tempList.length; i++) {
                    temp = tempList[i];
                    // Order follows File.listFiles, which Java does not guarantee, so a list index
                    // need not equal the cell's number.
                    if (temp != null && isCpuCellDir(temp.getName())) {
                        mCellList.add(new Cell(temp.getPath()));
                        LogUtils.d(temp.getName());
                    }
                }
            }
            if (mCellList != null) {
                for (Cell cell : mCellList) {
                    if (cell != null) {
                        cell.sync();
                    }
                }
            }
            CostTimeManager.get().setNextPointTime(TAG);
        }
    }

    private boolean isCpuCellDir(String dirName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(dirName) && dirName.toLowerCase().startsWith(Cell.NAME)) {
            ret = true;
            // The digit check starts after the "cpu" prefix, so "cpu0" passes, "cpufreq" fails,
            // and a bare "cpu" passes because the loop never runs.
            for (int i = Cell.NAME.length(); i < dirName.length(); i++) {
                if (dirName.charAt(i) < '0' || dirName.charAt(i) > '9') {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    public int getCellNum() {
        return mCellList == null ? 0 : mCellList.size();
    }

    public List<Cell> getCells() {
        return mCellList;
    }

    public Cell getCell(int cellIndex) {
        return mCellList != null && cellIndex >= 0 && cellIndex < mCellList.size() ? mCellList.get(cellIndex) : null;
    }

}
