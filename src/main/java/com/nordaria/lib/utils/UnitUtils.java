package com.nordaria.lib.utils;

public class UnitUtils {
	private static final String[] CPU_SUFFIXES  = {"Hz", "KHz", "MHz", "GHz"};
	
	public static String getCpuFormat(float value){
		int index = 0;
		// Divides by 1000 while the value exceeds 1000 and a larger suffix exists; e.g. 2000 gives
		// 2.0 KHz, and anything above GHz stays in GHz.
		while(Float.compare(value / 1000, 1) > 0 && index < (CPU_SUFFIXES.length - 1)){
			value /= 1000;
			index++;
		}
		return MathUtils.getDecimalFormat(value, 1) + CPU_SUFFIXES[index];
	}
}
