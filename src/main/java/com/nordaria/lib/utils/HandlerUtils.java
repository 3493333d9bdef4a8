/*
 * Supplies Handlers: a process-wide one bound to the main looper, created lazily under a lock, and
 * fresh ones each backed by a newly started HandlerThread.
 */
package com.nordaria.lib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

public class HandlerUtils {

    private static Object lock = new Object();
    private static Handler mainHandler = null;

    public static Handler getMainHandler() {
        if(mainHandler == null) {
            synchronized (lock) {
                if(mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
    
    public static Handler getNonMainHandler(String threadName) {
        Handler handler = null;
        if(TextUtils.isEmpty(threadName)) {
            threadName = "default-thread";
        }
        // Each call starts a new thread that runs until its looper is quit; the caller owns it and
        // can reach it through handler.getLooper().
        HandlerThread ht = new HandlerThread(threadName);
        ht.start();
        // getLooper blocks until the new thread has prepared its looper, and returns null only if
        // the thread is no longer alive, in which case the method returns null.
        Looper looper = ht.getLooper();
        if(looper != null) {
            handler = new Handler(looper);
        }
        return handler;
    }
    
    public static Handler getNonMainHandler() {
        return getNonMainHandler(null);
    }

    /**
     * Same as getNonMainHandler apart from the default thread name.
     */
    public static Handler getHandler(String threadName) {
        Handler handler = null;
        if (TextUtils.isEmpty(threadName)) {
            threadName = "xjj-default-thread";
        }
        HandlerThread ht = new HandlerThread(threadName);
        ht.start();
        Looper looper = ht.getLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
        return handler;
    }
}
