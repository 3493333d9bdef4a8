package com.nordaria.lib.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MathUtils {

	/**
	 * Exactly bits decimals, rounded half-up: (12.3456, 2) gives "12.35", (2.0, 1) gives "2.0" and
	 * (45.6, 0) gives "46".
	 */
	public static String getDecimalFormat(double value, int bits) {
		// bits 2 gives the pattern "0.00"; bits 0 or below gives "0", an integer.
		StringBuilder pattern = new StringBuilder("0");
		if (bits > 0) {
			pattern.append('.');
			for (int i = 0; i < bits; i++) {
				pattern.append('0');
			}
		}
		// DecimalFormat uses the default locale, so the decimal separator may be a comma.
		DecimalFormat df = new DecimalFormat(pattern.toString());
		// The default rounding is HALF_EVEN, which would turn 0.125 into "0.12"; HALF_UP gives
		// "0.13".
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	/**
	 * Zero-padded to at least digits digits: (7, 2) gives "07", (12, 2) gives "12".
	 */
	public static String getDecimalFormat(int value, int digits) {
		StringBuilder pattern = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			pattern.append('0');
		}
		// A negative value keeps its sign ahead of the padding: (-7, 2) gives "-07".
		return new DecimalFormat(pattern.toString()).format(value);
	}

	/**
	 * At most two decimals, rounded half-up, without trailing zeros: 50.0 gives "50", 0.5 gives
	 * "0.5" and 3.14159 gives "3.14".
	 */
	public static String getDecimalFormat(double value) {
		DecimalFormat df = new DecimalFormat("0.##");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}
}
