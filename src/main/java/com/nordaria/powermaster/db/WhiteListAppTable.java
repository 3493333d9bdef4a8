/*
 * Keeps a list of package names in a SQLite table named white_list_app, reached through the helper
 * from PowerMasterHelper.get(). The schema makes each name unique and non-null. getAll returns the
 * names in _id order. save adds names with the same update-then-insert steps the settings table
 * uses, and the delete methods remove one name or a list of names. Exceptions are caught and
 * printed, and the returned counts then cover only the work done before the exception.
 */
package com.nordaria.powermaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordaria.lib.db.ITable;
import com.nordaria.lib.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAppTable implements ITable {

    public class Columns {
        public static final String ID = "_id";
        public static final String PACKAGE_NAME = "package_name";
    }

    private static final String TABLE_NAME = "white_list_app";
    /**
     * UNIQUE NOT NULL makes SQLite itself refuse a second row for the same package, so an insert
     * of a stored name fails instead of duplicating it.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE if not exists " + TABLE_NAME + "(" + Columns.ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.PACKAGE_NAME + " TEXT UNIQUE NOT NULL" + ");";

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

    @Override
    public SQLiteHelper getHelper() {
        return PowerMasterHelper.get();
    }

    public List<String> getAll() {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getHelper().getReadableDatabase();
            String sql = "select * from " + TABLE_NAME + " order by "
                    + Columns.ID + " asc";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Null or empty names are dropped from the result.
                    String pkgName = cursor.getString(cursor.getColumnIndexOrThrow(Columns.PACKAGE_NAME));
                    if(!TextUtils.isEmpty(pkgName)) {
                        list.add(pkgName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                // The shared helper's database stays open, since another thread may be writing
                // through it.
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }

    /**
     * A name already stored is matched by the update and rewritten with the same value, so it
     * still counts as saved. For example, ["a", "a", ""] inserts "a" (count 1), updates it on the
     * second entry (count 2) and skips the empty string, returning 2. There is no transaction, so
     * an exception stops the loop and keeps the earlier rows.
     */
    public synchronized int save(List<String> pkgNames) {
        int ret = 0;
        if (pkgNames != null && pkgNames.size() > 0) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();
                for (String pkgName : pkgNames) {
                    ContentValues contentValues = getContentValues(pkgName);
                    if (contentValues != null) {
                        int uRet = db.update(TABLE_NAME, contentValues, Columns.PACKAGE_NAME
                                + " = ? ", new String[] {pkgName});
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
     * Returns null for a null or empty name; save treats that as "skip the entry".
     */
    private ContentValues getContentValues(String pkgName) {
        ContentValues contentValues = null;
        if (!TextUtils.isEmpty(pkgName)) {
            contentValues = new ContentValues();
            contentValues.put(Columns.PACKAGE_NAME, pkgName);
        }
        return contentValues;
    }

    /**
     * Because names are unique, the result is 0 or 1; an empty or null name returns 0 without
     * opening the database.
     */
    public synchronized int delete(String pkgName) {
        int ret = 0;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();
                ret = db.delete(TABLE_NAME, Columns.PACKAGE_NAME
                        + " = ? ", new String[] {pkgName});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Adds up the rows removed for each name, so a name listed twice counts only once. An
     * exception stops the loop and returns the total so far.
     */
    public synchronized int delete(List<String> pkgNames) {
        int ret = 0;
        if (pkgNames != null && pkgNames.size() > 0) {
            try {
                SQLiteDatabase db = getHelper().getWritableDatabase();
                for (String pkgName : pkgNames) {
                    ret += db.delete(TABLE_NAME, Columns.PACKAGE_NAME
                            + " = ? ", new String[] {pkgName});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }
}
