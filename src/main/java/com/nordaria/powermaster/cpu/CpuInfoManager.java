/*
 * Holds a lazily created, process-wide Cpu model built from the cpu sysfs folder and writes a
 * scaling governor to each core that has a cpufreq node. start must run before apply or recover;
 * until then getCpu is null, getCellNum is 0 and both write methods return at once.
 */
package com.nordaria.powermaster.cpu;

import android.text.TextUtils;

import com.nordaria.lib.mgr.IManager;
import com.nordaria.powermaster.cpu.info.Cell;
import com.nordaria.powermaster.cpu.info.CellFreq;
import com.nordaria.powermaster.cpu.info.Cpu;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.SettingManager;

/**
 * CPU信息管理
 * 
 */
public class CpuInfoManager extends IManager {
	/**
	 * Folder of the cpuN directories read by start and written by apply and recover; the host may
	 * point it at another folder before start.
	 */
	public static String CPU_SYS_PATH = "/sys/devices/system/cpu";

	private static CpuInfoManager _instance;

	private Cpu mCpu;

	public static synchronized CpuInfoManager get() {
		if (_instance == null) {
			_instance = new CpuInfoManager();
		}

		return _instance;
	}

	private CpuInfoManager() {

	}

	/**
	 * 获取CPU信息
	 * 
	 * @return
	 */
	public Cpu getCpu() {
		return mCpu;
	}

	/**
	 * 获取CPU核数
	 * 
	 * @return
	 */
	public int getCellNum() {
		return mCpu != null ? mCpu.getCellNum() : 0;
	}

	/**
	 * 应用设置
	 */
	public void apply() {
		if (mCpu == null || mCpu.getCellNum() <= 0) {
			return;
		}

		for (Cell cell : mCpu.getCells()) {
			if (cell == null || cell.getNode(Cell.KEY_CPUFREQ) == null) {
				continue;
			}

			CellFreq freqNode = (CellFreq) cell.getNode(Cell.KEY_CPUFREQ);
			String scGor = null;
			// Flag i pairs with governor name i and the first true flag wins, e.g. flags false,
			// true, true write the name at position 1. A core with no true flag is left untouched.
			for (int i = 0; i < freqNode.mScalingGovernorsOrder.length; i++) {
				if (freqNode.mScalingGovernorsOrder[i] == true) {
					scGor = CellFreq.CONST_SCALING_GOVERNORS_ORDER[i];

					break;
				}
			}

			if (!TextUtils.isEmpty(scGor)) {
				freqNode.set(CellFreq.KEY_SCALING_GOVERNOR, scGor);
			}
		}
	}

	/**
	 * 还原设置
	 */
	public void recover() {
		String oldSc = SettingManager.get().getString(SettingField.KEY_CPU_ORIGINAL_SCALING_GOVERNOR);

		if (mCpu == null || mCpu.getCellNum() <= 0) {
			return;
		}

		for (Cell cell : mCpu.getCells()) {
			if (cell == null || cell.getNode(Cell.KEY_CPUFREQ) == null) {
				continue;
			}

			CellFreq freqNode = (CellFreq) cell.getNode(Cell.KEY_CPUFREQ);
			// With no saved original, the fallback is the governor at position 2 if this core
			// flags it. Once chosen, oldSc persists, so later cores get it too even without that
			// flag.
			if (TextUtils.isEmpty(oldSc) && freqNode.mScalingGovernorsOrder[2]) {
				oldSc = CellFreq.CONST_SCALING_GOVERNORS_ORDER[2];
			}

			if (!TextUtils.isEmpty(oldSc)) {
				freqNode.set(CellFreq.KEY_SCALING_GOVERNOR, oldSc);
			}
		}
	}

	@Override
	public void start() {
		// 初始化CPU内容信息
		mCpu = new Cpu(CPU_SYS_PATH);
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}
}
