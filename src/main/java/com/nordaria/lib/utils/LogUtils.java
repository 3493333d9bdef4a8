/*
 * Wraps android.util.Log so each logcat entry gets an "xjj-" tag prefix and a message prefixed
 * with the thread name and id plus the calling class, method and line. Each public method asks
 * getCallMsg for that caller, then buildMsg formats the text before it goes to Log or, for the f
 * methods, to LogFileManager. Verbose, debug, info, warn and stdout output happen only while
 * XjjLibGlobal.isDev() is true. Error output is emitted in every build, and file output when in
 * dev mode or at level "E".
 */
package com.nordaria.lib.utils;

import android.util.Log;

import com.nordaria.lib.config.XjjLibGlobal;
import com.nordaria.lib.mgr.LogFileManager;

/**
 * 日志输出封装
 * Log levels: Verbose, Debug, Info, Warn, Error, Assert
 */
public class LogUtils {
    /**
     * Prepended to every logcat tag and to the default file tag, so filtering logcat on "xjj-"
     * catches all of these entries.
     */
    private static final String pre = "xjj-";

    public static void v(String tag, String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.v(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    /**
     * Without an explicit tag, the caller's class name after the last '.' becomes the tag, e.g. a
     * call from com.x.MainActivity logs under "xjj-MainActivity".
     */
    public static void v(String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.v(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    /**
     * Joins msgs with division, which defaults to "|" when null: ("a", "b", "c") gives "a|b|c",
     * and a null array gives an empty message.
     */
    public static void d(String tag, String division, String... msgs) {
        String msg = "";
        if (division == null) {
            division = "|";
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++) {
                if (i > 0) {
                    msg += division;
                }
                msg += msgs[i];
            }
        }
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.d(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void d(String tag, String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.d(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void d(String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.d(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void i(String tag, String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.i(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void i(String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.i(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.w(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.w(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void w(String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.w(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void w(String msg, Throwable tr) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            Log.w(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg), tr);
        }
    }

    /**
     * The e overloads skip the isDev() check, so errors reach logcat in every build.
     */
    public static void e(String msg, Throwable tr) {
        String[] callers = getCallMsg();
        Log.e(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        String[] callers = getCallMsg();
        Log.e(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg), tr);
    }

    public static void e(String tag, String msg) {
        String[] callers = getCallMsg();
        Log.e(pre + tag, buildMsg(callers[0], callers[1], callers[2], msg));
    }

    public static void e(String msg) {
        String[] callers = getCallMsg();
        Log.e(pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg));
    }

    /**
     * Level codes for the file log; only LOG_LEVEL_ERROR changes whether f writes anything outside
     * dev mode.
     */
    public static final String LOG_LEVEL_VERBOSE = "V";
    public static final String LOG_LEVEL_DEBUG = "D";
    public static final String LOG_LEVEL_INFO = "I";
    public static final String LOG_LEVEL_WARN = "W";
    public static final String LOG_LEVEL_ERROR = "E";
    public static final String LOG_LEVEL_ASSERT = "A";

    public static void s(String msg) {
        if (XjjLibGlobal.isDev()) {
            System.out.println(msg);
        }
    }

    /**
     * The tag goes to LogFileManager as given, without the "xjj-" prefix. The level test uses
     * equals, so only an exact "E" passes when not in dev mode.
     */
    public static void f(String path, String level, String tag, String msg) {
        if (XjjLibGlobal.isDev() || LOG_LEVEL_ERROR.equals(level)) {
            String[] callers = getCallMsg();
            LogFileManager.get().write(path, level, tag, buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void f(String path, String msg) {
        if (XjjLibGlobal.isDev()) {
            String[] callers = getCallMsg();
            LogFileManager.get().write(path, LOG_LEVEL_VERBOSE, pre + callers[0], buildMsg(callers[0], callers[1], callers[2], msg));
        }
    }

    public static void f(String msg) {
        if (XjjLibGlobal.isDev()) {
            // Delegating keeps the reported caller right, because getCallMsg skips this frame too
            // as a LogUtils frame. The path passed on is null.
            f(null, msg);
        }
    }

    private static String buildMsg(String msg) {
        StackTraceElement[] trace = (new Throwable()).fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        for (int i = 0; i < trace.length; i++) {
            String className = trace[i].getClassName();
            if (LogUtils.class.getName().equals(className)) {
                continue;
            }
            String callingClass = trace[i].getClassName();
            callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
            callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);
            caller = callingClass + "." + trace[i].getMethodName() + "(" + trace[i].getLineNumber() + ")";
            break;
        }
        return String.format("[%s:%d] %s: %s", Thread.currentThread().getName(), Thread.currentThread().getId(), caller, msg);
    }

    /**
     * Walks a fresh stack trace from the innermost frame and takes the first frame whose class is
     * not LogUtils. Its own frame and the public logging method's frame are both skipped, so that
     * frame is the code that called LogUtils. The class is cut to the text after its last '.',
     * keeping any '$' suffix of inner classes. If no such frame exists, the result is {null, null,
     * "-1"}.
     */
    private static String[] getCallMsg() {
        StackTraceElement[] trace = (new Throwable()).fillInStackTrace().getStackTrace();
        String callClass = null;
        String callMethod = null;
        int callLine = -1;
        for (int i = 0; i < trace.length; i++) {
            String className = trace[i].getClassName();
            if (LogUtils.class.getName().equals(className)) {
                continue;
            }
            String callingClass = trace[i].getClassName();
            callClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
            callMethod = trace[i].getMethodName();
            callLine = trace[i].getLineNumber();
            break;
        }
        return new String[]{callClass, callMethod, String.valueOf(callLine)};
    }

    /**
     * Produces "[thread:id] Class.method(line): msg", e.g. "[main:1] MainActivity.onCreate(42):
     * hello" for a call on thread main with id 1. A null msg prints as "null".
     */
    private static String buildMsg(String callClass, String callMethod, String callLine, String msg) {
        return String.format("[%s:%d] %s: %s", Thread.currentThread().getName(), Thread.currentThread().getId(), callClass + "." + callMethod + "(" + callLine + ")", msg);
    }

    /**
     * Reports the same switch that gates the non-error methods, so callers can skip building
     * costly messages that would not be logged.
     */
    public static boolean isLog() {
        return XjjLibGlobal.isDev();
    }
}
