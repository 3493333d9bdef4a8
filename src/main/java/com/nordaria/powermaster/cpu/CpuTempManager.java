/*
 * Reads a CPU temperature from a FileSysPipe over several sysfs candidates and, when that yields
 * nothing usable, estimates one from a battery and load sample. refreshTemperature publishes the
 * raw reading to listeners as a UI event. Instances come from the synchronized get, and the
 * lifecycle methods do nothing.
 */
package com.nordaria.powermaster.cpu;

import android.os.Message;

import com.nordaria.lib.event.EventSender;
import com.nordaria.lib.event.EventType;
import com.nordaria.lib.mgr.IManager;
import com.nordaria.lib.pipe.FileSysPipe;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ValueFormatUtils;
import com.nordaria.powermaster.data.CacheData;
import com.nordaria.powermaster.data.WaveSampleWrapper;
import com.nordaria.powermaster.mgr.CpuTrackManager;

/**
 * CPU温度处理
 * 
 */
public class CpuTempManager extends IManager {
	private static final String TAG = "CpuTempManager";

	private static CpuTempManager _instance;

	private static final String[] TEMP_PATHS = { "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
			"/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp", "/sys/class/thermal/thermal_zone1/temp",
			"/sys/class/i2c-adapter/i2c-4/4-004c/temperature", "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
			"/sys/devices/platform/tegra_tmon/temp1_input", "/sys/devices/platform/tegra-i2c.3/i2c-3/3-004c/temp2_input",
			"/sys/kernel/debug/tegra_thermal/temp_tj", "/sys/devices/platform/s5p-tmu/temperature", "/sys/class/thermal/thermal_zone0/temp" };

	/**
	 * 不同设备的温度文件位置不同，这里交给Pipe从多个候选路径中读取
	 */
	private FileSysPipe mCpuTempPipe = new FileSysPipe(TEMP_PATHS);

	public static synchronized CpuTempManager get() {
		if (_instance == null) {
			_instance = new CpuTempManager();
		}

		return _instance;
	}

	private CpuTempManager() {
		mCpuTempPipe.addPermission(FileSysPipe.PERMISSION_READ);
	}

	@Override
	public void start() {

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

	/**
	 * 读取温度数据
	 * 
	 * @return
	 */
	public int getTemperature() {
		// Missing or unparseable text becomes 0, which the sample overload treats as no reading.
		return mCpuTempPipe != null ? ValueFormatUtils.getInt(mCpuTempPipe.read(), 0) : 0;
	}

	/**
	 * 根据实际温度获取或者主动计算温度
	 * 
	 * @param sample
	 * @return
	 */
	public float getTemperature(WaveSampleWrapper sample) {
		float temp = getTemperature();
		// A positive reading is returned unchanged. Otherwise the estimate starts from battery
		// temperature and adds capped load terms, e.g. batteryTemp 30, cpuUsagePercent 50 and
		// batteryCurrent 250000 give 30 + 0.75 + 0.5 = 31.25.
		if (temp <= 0.0f && sample != null) {
			temp = 0.0f;

			// 以电池温度为基础
			if (sample.batteryTemp > 0) {
				temp += sample.batteryTemp;
			}

			// 总CPU使用率
			if (Float.compare(sample.cpuUsagePercent, 0) > 0) {
				temp += Math.min(sample.cpuUsagePercent / 100f, 1) * 1.5f; // 最多1.5度
			}

			// 电池电流消耗
			if (sample.batteryCurrent > 0) {
				temp += Math.min(sample.batteryCurrent * 1.0f / 500f / 1000f, 1) * 1f; // 最多1度
			}

			// 充电电流
			if (sample.chargeCurrent > 0) {
				temp += Math.min(sample.chargeCurrent * 1.0f / 1000f / 1000f, 1) * 0.5f; // 最多0.5度
			}
		}

		return temp;
	}

	private int getSpecialTemperature() {
		if (CacheData.batteryStats != null) {
			// The int cast truncates before Math.round, so battery 305 and 40 percent CPU give
			// 30.5 + 1.2 = 31.7, returned as 31.
			int extraTemp = Math.round((int) (CacheData.batteryStats.getTemperature() / 10.0f
					+ (CpuTrackManager.get().getTotalCpuPercent() / 100f) * 3));

			return extraTemp;
		}

		return 0;
	}

	/**
	 * 刷新CPU温度
	 */
	public void refreshTemperature() {
		if (mCpuTempPipe != null) {
			int temp = ValueFormatUtils.getInt(mCpuTempPipe.read(), 0);

			Message msg = Message.obtain();
			msg.what = EventType.UI_EVENT_CPU_TEMPERATURE_CHANGED;
			// Boxed as an Integer, so receivers must cast msg.obj to Integer.
			msg.obj = temp;
			EventSender.get().sendMessage(msg);
			LogUtils.d(TAG, "temperature:" + temp);
		}
	}
}
