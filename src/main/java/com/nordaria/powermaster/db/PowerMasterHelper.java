/*
 * Lazily creates one process-wide helper for power_master.db, using the application context from
 * XjjApp.self(). getTables hands the SQLiteHelper base class the three table classes, and
 * ModeTable reaches the database through get().
 */
package com.nordaria.powermaster.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.nordaria.lib.db.SQLiteHelper;
import com.nordaria.powermaster.XjjApp;

/**
 * 模式数据库管理器
 */
public class PowerMasterHelper extends SQLiteHelper {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "power_master.db";
	
	/**
	 * A new table class has to be added to this array for getTables to report it.
	 */
	private static final Class<?>[] TABLES = new Class<?>[] {
        ModeTable.class,
        SettingTable.class,
        WhiteListAppTable.class,
	};
	
	// single instance pattern
 	private static SQLiteHelper _instance = null;
 	/**
 	 * synchronized so two threads calling at the same time build only one instance; later calls
 	 * return it without using a context again.
 	 */
 	public static synchronized SQLiteHelper get() {
 		if (_instance == null) {
 			_instance = new PowerMasterHelper(XjjApp.self(), DB_NAME, null, DB_VERSION);
 		}
 		return _instance;
 	}

	public PowerMasterHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public PowerMasterHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public Class<?>[] getTables() {
		return TABLES;
	}
}
