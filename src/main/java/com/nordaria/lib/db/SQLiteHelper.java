package com.nordaria.lib.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordaria.lib.utils.LogUtils;

/**
 * Open helper for a database made of the ITable classes returned by getTables(). Each class needs
 * a public no-arg constructor.
 */
public abstract class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLiteHelper";

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * The ITable classes stored in this database.
     */
    public abstract Class<?>[] getTables();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in the order getTables lists them.
        for (ITable table : newTables()) {
            LogUtils.d(TAG, "create table:" + table.getName());
            db.execSQL(table.createSql());
        }
    }

    /**
     * A table whose getVersion() is above oldVersion changed since the old database was made, so
     * it is dropped and created again, losing its rows. Other tables are only created if missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (ITable table : newTables()) {
            // For example, with oldVersion 2, a table whose version is 3 is dropped, while one at
            // version 2 or below keeps its rows.
            if (table.getVersion() > oldVersion) {
                LogUtils.d(TAG, "upgrade table:" + table.getName() + " " + oldVersion + "->" + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + table.getName());
            }
            // This runs for every table on upgrade, so createSql must succeed when the table
            // already exists. Otherwise execSQL throws.
            db.execSQL(table.createSql());
        }
    }

    private ITable[] newTables() {
        Class<?>[] classes = getTables();
        ITable[] tables = new ITable[classes.length];
        for (int i = 0; i < classes.length; i++) {
            try {
                // Each call makes fresh instances. A class without a public no-arg constructor
                // stops onCreate or onUpgrade with IllegalStateException; a class that is not an
                // ITable throws ClassCastException.
                tables[i] = (ITable) classes[i].newInstance();
            } catch (InstantiationException e) {
                throw new IllegalStateException("table class " + classes[i], e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("table class " + classes[i], e);
            }
        }
        return tables;
    }
}
