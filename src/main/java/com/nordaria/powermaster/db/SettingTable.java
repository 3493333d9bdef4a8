/*
 * Stores string key/value settings in a SQLite table named setting, reached through the helper
 * returned by PowerMasterHelper.get(). The ITable methods give that helper the table's name,
 * version 1 and create statement. getAll reads every row back in _id order. The save methods
 * upsert: they first update the rows with a matching key and insert only when none matched.
 * Exceptions are caught and printed, so callers get 0 or a partial list rather than an exception.
 */
package com.nordaria.powermaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordaria.lib.db.ITable;
import com.nordaria.lib.db.SQLiteHelper;
import com.nordaria.powermaster.info.SettingPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表-setting
 */
public class SettingTable implements ITable {

    public class Columns {
        public static final String ID = "_id";
        public static final String KEY = "key";
        public static final String VALUE = "value";
    }

    private static final String TABLE_NAME = "setting";
    /**
     * The key column has no UNIQUE constraint, so keys stay one per row only when rows are written
     * through the save methods, which update an existing key before inserting.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE if not exists " + TABLE_NAME + "(" + Columns.ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.KEY + " TEXT, "
                    + Columns.VALUE + " TEXT" + ");";

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String createSql() {
        return CREATE_TABLE;
    }

    /**
     * Each database call fetches the helper anew through PowerMasterHelper.get() rather than
     * keeping it in a field.
     */
    @Override
    public SQLiteHelper getHelper() {
        return PowerMasterHelper.get();
    }


    /**
     * Never returns null: on an exception the list holds the rows read before it, which may be
     * none.
     */
    public List<SettingPair> getAll() {
        List<SettingPair> list = new ArrayList<SettingPair>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getHelper().getReadableDatabase();
            String sql = "select * from " + TABLE_NAME + " order by "
                    + Columns.ID + " asc";
            cursor = db.rawQuery(sql, null);
            // moveToFirst returns false on an empty result, so the do-while never reads from an
            // empty cursor.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SettingPair info = cursor2Obj(cursor);
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                // The shared helper's database stays open, as the save and delete methods leave
                // it, since another thread may be writing through it.
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads the current row by column name; getColumnIndexOrThrow throws on a missing column,
     * which getAll's catch turns into a truncated list.
     */
    private SettingPair cursor2Obj(Cursor cursor) {
        SettingPair info = new SettingPair();
        info.setId(cursor.getInt(cursor
                .getColumnIndexOrThrow(Columns.ID)));
        info.setKey(cursor.getString(cursor
                .getColumnIndexOrThrow(Columns.KEY)));
        info.setValue(cursor.getString(cursor
                .getColumnIndexOrThrow(Columns.VALUE)));
        return info;
    }

    /**
     * Leaves _id out so SQLite assigns it on insert and update does not change it; returns null
     * for a null pair, and callers treat that as "skip".
     */
    private ContentValues getContentValues(SettingPair info) {
        ContentValues contentValues = null;
        if (info != null) {
            contentValues = new ContentValues();
            contentValues.put(Columns.KEY, info.getKey());
            contentValues.put(Columns.VALUE, info.getValue());
        }
        return contentValues;
    }

    /**
     * Returns 1 when a row was updated or inserted, and 0 for a null or empty key or on an
     * exception.
     */
    public int save(String key, String value) {
        int ret = 0;
        if (!TextUtils.isEmpty(key)) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();

                ContentValues contentValues = new ContentValues();
                contentValues.put(Columns.KEY, key);
                contentValues.put(Columns.VALUE, value);
                // For example, save("mode", "2") after save("mode", "1") updates one row, gets 1
                // back and never reaches the insert.
                int uRet = db.update(TABLE_NAME, contentValues, Columns.KEY
                        + " = ? ", new String[] {key});
                if (uRet > 0) {
                    ret++;
                } else {
                    // insert reports failure as -1 instead of throwing, so only a real row id is
                    // counted.
                    long uid = db.insert(TABLE_NAME, null, contentValues);
                    if (uid != -1) {
                        ret++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Matches the row by the pair's key; the pair's id is not used for matching or writing.
     */
    public int save(SettingPair info) {
        int ret = 0;
        if (info != null) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();

                ContentValues contentValues = getContentValues(info);
                if (contentValues != null) {
                    int uRet = db.update(TABLE_NAME, contentValues, Columns.KEY
                            + " = ? ", new String[] {info.getKey()});
                    if (uRet > 0) {
                        ret++;
                    } else {
                        long uid = db.insert(TABLE_NAME, null, contentValues);
                        if (uid != -1) {
                            ret++;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Upserts each pair in list order, skips null entries and returns how many were written, so a
     * list of three pairs with one null returns at most 2. No transaction wraps the loop, so an
     * exception partway keeps the earlier writes and returns the count so far.
     */
    public synchronized int save(List<SettingPair> infos) {
        int ret = 0;
        if (infos != null && infos.size() > 0) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();
                for (SettingPair info : infos) {
                    ContentValues contentValues = getContentValues(info);
                    if (contentValues != null) {
                        int uRet = db.update(TABLE_NAME, contentValues, Columns.KEY
                                + " = ? ", new String[] {info.getKey()});
                        if (uRet > 0) {
                            ret++;
                        } else {
                            long uid = db.insert(TABLE_NAME, null, contentValues);
                            if (uid != -1) {
                                ret++;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the number of rows removed, which is every row with that key; a null key returns 0
     * without opening the database.
     */
    public synchronized int delete(String key) {
        int ret = 0;
        if (key != null) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();
                ret = db.delete(TABLE_NAME, Columns.KEY
                        + " = ? ", new String[] {key});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

}
