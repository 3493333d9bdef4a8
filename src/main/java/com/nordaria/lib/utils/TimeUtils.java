/*
 * Formats durations and timestamps and does day and time-of-day arithmetic in milliseconds.
 * getSimpleTimeFormat splits a duration into day-to-millisecond parts with suffixes from string
 * resources. getTodayOffsetMillis adds up the current clock fields. The TIME_FORMAT_*_LEVEL values
 * choose which units each of them includes. The remaining methods build a calendar time for today
 * or format a time with a DateFormat.
 */
package com.nordaria.lib.utils;

import com.nordaria.powermaster.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {
	
	private static final String TAG = "TimeUtils";
	
	public static final long INVALID_TIME = -1;
	
	public static final long SECOND = 1000;
	public static final long MINUTE = 60000;
	public static final long HOUR = 3600000;
	public static final long DAY = 86400000;
	
	/**
	 * A larger level is a coarser unit. getSimpleTimeFormat keeps units at or above the level, so
	 * the level is the finest unit shown. getTodayOffsetMillis keeps units at or below it, so
	 * there the level is the coarsest unit added.
	 */
	public static final int TIME_FORMAT_DAY_LEVEL = 4;
	public static final int TIME_FORMAT_HOUR_LEVEL = 3;
	public static final int TIME_FORMAT_MINUTE_LEVEL = 2;
	public static final int TIME_FORMAT_SECOND_LEVEL = 1;
	public static final int TIME_FORMAT_MILLIS_SECOND_LEVEL = 0;
	
	public static String getSimpleTimeFormat(long duration){
		return getSimpleTimeFormat(duration, TIME_FORMAT_MILLIS_SECOND_LEVEL);
	}
	
	/**
	 * For example, 90061001 ms at level 0 gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, each
	 * with its suffix. At level 2 it gives only day, hour and minute, and the remainder is
	 * dropped. Zero-valued units are skipped, so 30000 at level 2 or any duration of 0 or less
	 * gives "".
	 */
	public static String getSimpleTimeFormat(long duration, int level) {
		String result = "";
		if(duration >= DAY && level <= TIME_FORMAT_DAY_LEVEL){
			long day = duration / DAY;
			result += (day + ResourceUtils.getString(R.string.simple_time_format_day));
			duration = duration % DAY;
		}
		if(duration >= HOUR && level <= TIME_FORMAT_HOUR_LEVEL){
			long hour = duration / HOUR;
			result += (hour + ResourceUtils.getString(R.string.simple_time_format_hour));
			duration = duration % HOUR;
		}
		if(duration >= MINUTE && level <= TIME_FORMAT_MINUTE_LEVEL){
			long minute = duration / MINUTE;
			result += (minute + ResourceUtils.getString(R.string.simple_time_format_minute));
			duration = duration % MINUTE;
		}
		if(duration >= SECOND && level <= TIME_FORMAT_SECOND_LEVEL){
			long second = duration / SECOND;
			result += (second + ResourceUtils.getString(R.string.simple_time_format_second));
			duration = duration % SECOND;
		}
		if(duration > 0 && level <= TIME_FORMAT_MILLIS_SECOND_LEVEL){
			result += (duration + ResourceUtils.getString(R.string.simple_time_format_millis_second));
		}
		return result ;
	}
	
	/** 
	 * compares only the day part of both times
	 * @param l
	 * @param r
	 * @return difference in days, l minus r
	 */
	public static long compareTime(long l, long r) {
		LogUtils.d("compareTime", "l:" + l / DAY + "->r:" + r / DAY);
		// Dividing epoch millis by DAY counts UTC day boundaries, not local calendar days. For
		// example, 86399999 and 86400000 differ by 1 although they are 1 ms apart.
		return l / DAY - r / DAY;
	}

	/**
	 * At 10:30:15.250, level 3 gives 37815250 and level 1 gives 15250. Level 4 adds nothing beyond
	 * level 3, and a negative level gives 0.
	 */
	public static long getTodayOffsetMillis(int level) {
		long result = 0;
		Calendar calendar = Calendar.getInstance();
		if(level >= TimeUtils.TIME_FORMAT_HOUR_LEVEL)
			result += calendar.get(Calendar.HOUR_OF_DAY) * HOUR;
		if(level >= TimeUtils.TIME_FORMAT_MINUTE_LEVEL)
			result += calendar.get(Calendar.MINUTE) * MINUTE;
		if(level >= TimeUtils.TIME_FORMAT_SECOND_LEVEL)
			result += calendar.get(Calendar.SECOND) * SECOND;
		if(level >= TimeUtils.TIME_FORMAT_MILLIS_SECOND_LEVEL)
			result += calendar.get(Calendar.MILLISECOND);
	    return result;
	}
	
	public static long getSpecifyTime(int hour, int minute, int second){
	    // Today's date in the default zone with the given fields. MILLISECOND is not set, so the
	    // current millisecond carries over. Out-of-range values roll over leniently, so hour 25
	    // becomes 01:00 the next day.
	    GregorianCalendar gCalendar = new GregorianCalendar();
	    gCalendar.set(Calendar.HOUR_OF_DAY, hour);
	    gCalendar.set(Calendar.MINUTE, minute);
	    gCalendar.set(Calendar.SECOND, second);
	    return gCalendar.getTimeInMillis();
	}
	
	public static String getTimeFormat(){
		return getTimeFormat(System.currentTimeMillis(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
	}
	
	public static String getTimeFormat(DateFormat formatter){
		return getTimeFormat(System.currentTimeMillis(), formatter);
	}
	
	/**
	 * The epoch time is formatted in the formatter's own time zone.
	 */
	public static String getTimeFormat(long time, DateFormat formatter){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Date date = calendar.getTime();
		return formatter.format(date);
	}
	
	public static String getDayTimeFormat(long time){
		return getTimeFormat(time, new SimpleDateFormat("HH:mm:ss"));
	}
}
