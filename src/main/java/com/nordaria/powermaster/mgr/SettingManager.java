/*
 * Caches string settings from SettingTable in memory and converts them to and from typed values.
 * All rows are loaded when the instance is built. Reads come only from mSettingMaps, while each
 * write updates both that map and mModifyMapsCache. flush writes only the pending changes to the
 * table and empties the pending map, so writes made with no later flush live only in memory.
 */
package com.nordaria.powermaster.mgr;

import android.text.TextUtils;

import com.nordaria.powermaster.db.SettingTable;
import com.nordaria.powermaster.info.SettingPair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingManager {

    private Map<String, String> mSettingMaps = new ConcurrentHashMap<String, String>();//加载所有的设定值缓存
    private Map<String, String> mModifyMapsCache = new ConcurrentHashMap<String, String>();//设定修改会加入到缓存，仅在每次flush时，会将对应的设定保存到数据库。
    private SettingTable mSettingTable;

    private static SettingManager _instance;

    public SettingManager() {
        loadAllDatas();
    }

    /**
     * Rows that are null or have an empty key are skipped; a key that appears twice keeps the
     * later row's value.
     */
    private void loadAllDatas() {
        if (mSettingTable == null)
            mSettingTable = new SettingTable();
        List<SettingPair> infos = mSettingTable.getAll();
        if (infos != null) {
            for (SettingPair info : infos) {
                if (info != null && !TextUtils.isEmpty(info.getKey())) {
                    mSettingMaps.put(info.getKey(), info.getValue());
                }
            }
        }
    }

    public static synchronized SettingManager get() {
        if (_instance == null) {
            _instance = new SettingManager();
        }

        return _instance;
    }

    /**
     * An empty or null key returns null, the same as a missing key, so the typed getters fall back
     * to their defaults.
     */
    private String getValue(String key) {
        if (mSettingMaps == null || TextUtils.isEmpty(key))
            return null;

        return mSettingMaps.get(key);
    }

    /**
     * just modify memory buffer, for fast access.
     */
    private void setValue(String key, String value) {
        // Calls with an empty key change nothing. The maps hold no nulls, so a null value is kept
        // as an empty one.
        if (value == null)
            value = "";
        if (mSettingMaps != null && !TextUtils.isEmpty(key))
            mSettingMaps.put(key, value);

        if (mModifyMapsCache != null && !TextUtils.isEmpty(key))
            mModifyMapsCache.put(key, value);
    }

    /**
     * True for any stored key, even one that holds an empty string, unlike hasValue.
     */
    public boolean contain(String key) {
        return mSettingMaps != null ? mSettingMaps.containsKey(key) : false;
    }

    /**
     * False for a missing key and for a key stored as empty, which includes a key set to null
     * through setValue.
     */
    public boolean hasValue(String key) {
        return !TextUtils.isEmpty(getString(key));
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so any other stored text,
     * such as "1" or "yes", yields false rather than defValue.
     */
    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        String oriValue = getValue(key);
        if (oriValue != null) {
            try {
                value = Boolean.valueOf(oriValue);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }

    public void setBoolean(String key, boolean value) {
        setValue(key, String.valueOf(value));
    }

    public byte getByte(String key, byte defValue) {
        byte value = defValue;
        String oriValue = getValue(key);
        if (oriValue != null) {
            try {
                value = Byte.valueOf(oriValue);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }

    public void setByte(String key, byte value) {
        setValue(key, String.valueOf(value));
    }

    /**
     * A stored value that does not parse, such as "" or "abc", or that lies outside the int range,
     * yields defValue; the other numeric getters work the same way.
     */
    public int getInt(String key, int defValue) {
        int value = defValue;
        String oriValue = getValue(key);
        if (oriValue != null) {
            try {
                value = Integer.valueOf(oriValue);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }

    public void setInt(String key, int value) {
        setValue(key, String.valueOf(value));
    }

    public long getLong(String key, long defValue) {
        long value = defValue;
        String oriValue = getValue(key);
        if (oriValue != null) {
            try {
                value = Long.valueOf(oriValue);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }

    public void setLong(String key, long value) {
        setValue(key, String.valueOf(value));
    }

    public String getString(String key, String defValue) {
        String value = defValue;
        String oriValue = getValue(key);
        if (oriValue != null)
            value = oriValue;

        return value;
    }

    public void setString(String key, String value) {
        setValue(key, value);
    }

    public String getString(String key) {
        return getValue(key);
    }

    /**
     * Joins the parts with "|": ("22", "0", "6", "30") is stored as "22|0|6|30", and a null part
     * becomes the text "null". A part that itself holds "|" is read back as more than one part.
     */
    public void setMultipleValues(String key, Object... objs) {
        String value = "";
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                if (i > 0) {
                    value += "|";
                }
                value += objs[i];
            }
        }
        setValue(key, value);
    }

    /**
     * Splits on a literal "|", escaped because split takes a regex, and returns a String[]. split
     * drops trailing empty parts, so "22|0||" gives two parts. Returns null for a missing key.
     */
    public Object[] getMultipleValues(String key) {
        Object[] objs = null;
        String value = getValue(key);
        if (value != null) {
            objs = value.split("\\|");
        }
        return objs;
    }

    /**
     * save setting data descripted in mModifyMapsCache to DB
     */
    public void flush() {
        // Only keys changed since the last flush are written. The pending map is cleared only
        // after save returns, so if save throws, the changes stay queued for the next flush.
        if (mModifyMapsCache != null) {
            List<SettingPair> infos = new ArrayList<SettingPair>();
            Iterator<Map.Entry<String, String>> iter = mModifyMapsCache.entrySet().iterator();
            while (iter != null && iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (entry != null) {
                    infos.add(new SettingPair(entry.getKey(), entry.getValue()));
                }
            }

            mSettingTable.save(infos);
            mModifyMapsCache.clear();
        }
    }

}
