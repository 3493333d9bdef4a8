/*
 * True only when external storage is mounted read-write; a read-only mount reports a different
 * state and gives false.
 */
package com.nordaria.lib.utils;

import android.os.Environment;

/**
 * 内存工具类
 */
public class MemoryUtils {
    /**
     * 判断SD卡是否挂载
     *
     * @return
     */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
