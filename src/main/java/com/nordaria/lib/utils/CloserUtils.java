package com.nordaria.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloserUtils {
    private static final String TAG = "CloserUtils";

    /**
     * Closes each non-null argument in order; an IOException is logged and the rest are still
     * closed. Closing an already closed stream is harmless.
     */
    public static void close(Closeable... closeables) {
        // A null array returns at once and null elements are skipped. Only IOException is caught;
        // any other exception from close propagates and skips the rest.
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "close failed", e);
                }
            }
        }
    }
}
