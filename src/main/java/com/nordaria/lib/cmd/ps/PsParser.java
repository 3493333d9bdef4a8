/*
 * Turns the text output of a ps listing into ProcStat records, one per line after the header. Each
 * call replaces the static psHelper, which then holds the zygote process ID if a line names it, or
 * -1 otherwise.
 */
package com.nordaria.lib.cmd.ps;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PsParser {
	public static PsHelper psHelper = null;

	public static List<ProcStat> parse_cmd_ps_x(String cmd_ret) {
		if (!TextUtils.isEmpty(cmd_ret)) {
			String lines[] = cmd_ret.split("\n");
			if (lines != null && lines.length > 1) {
				List<ProcStat> statList = new ArrayList<ProcStat>();
				psHelper = new PsHelper();
				// Starts at 1 to skip the header row; a line with fewer than nine fields still
				// yields a ProcStat with default values, and a non-numeric ID or size field throws
				// NumberFormatException.
				for (int i = 1; i < lines.length; i++) {
					ProcStat stat = parseProcStat(lines[i]);
					if (stat != null) {
						statList.add(stat);
					}
				}
				return statList;
			}
		}
		return null;
	}

	/*
	 * USER PID PPID VSIZE RSS WCHAN PC NAME root 1 0 800 560 c0242a13 0005a37c
	 * S /init utime stime (%lu %lu) (14 15)
	 */
	private static ProcStat parseProcStat(String string) {
		if (!TextUtils.isEmpty(string)) {
			ProcStat stat = new ProcStat();
			// The trailing parenthesised times are cut off first, so "(14 15)" gives utime 14 and
			// stime 15 and the rest splits cleanly on spaces.
			int pos = string.lastIndexOf("("); // Find the last position
			String temp = string;
			if (pos >= 0 && pos <= string.length()) {
				String tempStr = string.substring(pos);
				List<Long> strList = splitLongValues(tempStr);
				if (strList != null && strList.size() >= 2) {
					stat.utime = strList.get(0);
					stat.stime = strList.get(1);
				}
				temp = string.substring(0, pos);
			}
			String strs[] = temp.split(" +");
			if (strs != null && strs.length >= 9) {
				stat.user = strs[0];
				stat.pid = Integer.parseInt(strs[1]);
				stat.ppid = Integer.parseInt(strs[2]);
				stat.vsize = Long.parseLong(strs[3]);
				stat.rss = Long.parseLong(strs[4]);
				// WCHAN and PC are printed in hexadecimal.
				stat.wchan = Long.parseLong(strs[5], 16);
				stat.eip = Long.parseLong(strs[6], 16);
				stat.state = strs[7];
				stat.name = strs[8];
				if ("zygote".equalsIgnoreCase(stat.name) && psHelper != null) {
					psHelper.zygote_pid = stat.pid;
				}
			}
			return stat;
		}
		return null;
	}

	private static List<Long> splitLongValues(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		// -1 means no digits pending; a number is kept only when a non-digit follows it, so "(14
		// 15" yields just [14]. Very long digit runs overflow silently.
		long result = -1;
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch >= '0' && ch <= '9') {
				result = result >= 0 ? result : 0;
				result = result * 10 + (ch - '0');
			} else if (result >= 0) {
				list.add(result);
				result = -1;
			}
		}
		return list;
	}

	public static class PsHelper {
		public int root_pid = 0;
		public int zygote_pid = -1;
	}
}
