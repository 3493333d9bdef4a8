package com.nordaria.lib.cmd.ps;

/**
 * One row of the ps output. Each field is public and filled only when the row parses.
 */
public class ProcStat {
	public String user;
	public int pid;
	public int ppid; /* parent process ID */
	public long vsize; /* virtual memory size */
	public long rss; /* resident set size */
	public long wchan; /* WCHAN */
	public long eip; /* Program counter */
	public String state; /* R is running */
	public String name; /* image file name, no paths */

	/**
	 * These two times are parsed from the last bracketed group of the row.
	 */
	public long utime; /* user time, measured in tics */
	public long stime; /* system time, measured in tics */
}
