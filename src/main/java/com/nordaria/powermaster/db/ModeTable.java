/*
 * Maps PowerMode objects to rows of the mode table and back. getVersion, getName and createSql
 * describe the table, and getHelper points it at the shared PowerMasterHelper database. getAll
 * reads every row in id order through cursor2Obj. save updates or inserts rows keyed by the unique
 * name through fillContentValues, and delete removes a row by name. Flags are read back as true
 * only when the stored integer is 1, and the mode type is written as its enum ordinal. The write
 * methods are synchronized on the table instance and return how many rows they changed.
 */
package com.nordaria.powermaster.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordaria.lib.db.ITable;
import com.nordaria.lib.db.SQLiteHelper;
import com.nordaria.powermaster.battery.info.PowerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式数据表
 */
public class ModeTable implements ITable {

	private static final String TABLE_NAME = "mode";
	/**
	 * "if not exists" leaves an existing table untouched, so changing this schema does not alter
	 * databases already on a device. NAME is UNIQUE, which makes save's name-keyed upsert find at
	 * most one row.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE if not exists "
			+ TABLE_NAME
			+ "(" + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Columns.NAME + " TEXT UNIQUE, "
			+ Columns.DESC + " TEXT, "
			+ Columns.AUTO_BRIGHTNESS + " INTEGER, "
			+ Columns.SCREEN_BRIGHTNESS + " INTEGER, "
			+ Columns.SCREEN_TIMEOUT + " INTEGER, "
			+ Columns.MUTE + " INTEGER, "
			+ Columns.VIBRATE + " INTEGER, "
			+ Columns.WIFI + " INTEGER, "
			+ Columns.BLUETOOTH + " INTEGER, "
			+ Columns.MOBILE_DATA + " INTEGER, "
			+ Columns.SYNC_DATA + " INTEGER, "
			+ Columns.TACTILE_FEEDBACK + " INTEGER, "
			+ Columns.RING_TONE + " INTEGER, "
			+ Columns.UPDATE_TIME + " INTEGER, "
			+ Columns.TYPE + " INTEGER);";

    /**
     * Column names shared by the schema, the select, cursor2Obj and fillContentValues; they must
     * match across all four.
     */
    public class Columns {
		public static final String ID                = "_id";
		public static final String NAME              = "name";
		public static final String DESC              = "desc";
		public static final String AUTO_BRIGHTNESS   = "auto_brightness";
		public static final String SCREEN_BRIGHTNESS = "screen_brightness";
		public static final String SCREEN_TIMEOUT    = "screen_timeout";
		public static final String MUTE              = "mute";
		public static final String VIBRATE           = "vibrate";
		public static final String WIFI              = "wifi";
		public static final String BLUETOOTH         = "bluetooth";
		public static final String MOBILE_DATA       = "mobile_data";
		public static final String SYNC_DATA         = "sync_data";
		public static final String TACTILE_FEEDBACK  = "tactile_feedback";
		public static final String RING_TONE         = "ring_tone";
		public static final String UPDATE_TIME       = "update_time";
		public static final String TYPE              = "type";
	}
	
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
	
	
	/**
	 * 取得全部模式
	 */
	public List<PowerMode> getAll() {
		// Returns an empty list, never null, for an empty table or a failed query; errors are only
		// printed.
		List<PowerMode> result = new ArrayList<PowerMode>();

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getHelper().getReadableDatabase();
			cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " order by " + Columns.ID + " asc", null);

			// moveToFirst is false for an empty result, so the do-while runs only when there is at
			// least one row.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PowerMode mode = cursor2Obj(cursor);
					result.add(mode);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null)
					cursor.close();
				// The shared helper's database stays open, since another thread may be writing
				// through it.
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 转换cursor为对象
	 */
	private PowerMode cursor2Obj(Cursor cursor) {
		PowerMode mode = new PowerMode();

		// getColumnIndexOrThrow throws if a column is absent; getAll catches this and returns only
		// the rows converted before the failure.
		mode.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.ID)));
		
		mode.setName(cursor.getString(cursor.getColumnIndexOrThrow(Columns.NAME)));
		mode.setDesc(cursor.getString(cursor.getColumnIndexOrThrow(Columns.DESC)));
		
		// Only a stored 1 counts as true; 0 or any other number gives false.
		mode.setAutoBrightness(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.AUTO_BRIGHTNESS)) == 1);
		mode.setScreenBrightness(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.SCREEN_BRIGHTNESS)));
		mode.setScreenTimeout(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.SCREEN_TIMEOUT)));
		
		mode.setMute(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MUTE)) == 1);
		mode.setVibrate(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.VIBRATE)) == 1);
		
		mode.setWifi(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.WIFI)) == 1);
		mode.setBluetooth(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.BLUETOOTH)) == 1);
		mode.setMobileData(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MOBILE_DATA)) == 1);
		mode.setSyncData(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.SYNC_DATA)) == 1);
		mode.setTactileFeedback(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TACTILE_FEEDBACK)) == 1);
		mode.setRingTone(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.RING_TONE)) == 1);
		
		mode.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow(Columns.UPDATE_TIME)));
		
		// The type is stored as an enum ordinal. An out-of-range value such as -1, or one past the
		// last constant, becomes USER instead of throwing. Reordering ModeType constants changes
		// the meaning of rows already stored.
		int typeIndex = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TYPE));
		if(typeIndex>=0 && typeIndex < PowerMode.ModeType.values().length){
			mode.setModeType(PowerMode.ModeType.values()[typeIndex]);
		}else{
			mode.setModeType(PowerMode.ModeType.USER);
		}

		return mode;
	}

	
	/**
	 * obj2ContentValues
	 */
	private void fillContentValues(ContentValues values, PowerMode mode) {
		// A null mode leaves values unchanged. _id is never put, so the row's id is untouched on
		// update and assigned by AUTOINCREMENT on insert.
		if (mode != null) {
			values.put(Columns.NAME, mode.getName());
			values.put(Columns.DESC, mode.getDesc());

			values.put(Columns.AUTO_BRIGHTNESS, mode.getAutoBrightness());
			values.put(Columns.SCREEN_BRIGHTNESS, mode.getScreenBrightness());
			values.put(Columns.SCREEN_TIMEOUT, mode.getScreenTimeout());
			
			values.put(Columns.MUTE, mode.getMute());
			values.put(Columns.VIBRATE, mode.getVibrate());
			
			values.put(Columns.WIFI, mode.getWifi());
			values.put(Columns.BLUETOOTH, mode.getBluetooth());
			values.put(Columns.MOBILE_DATA, mode.getMobileData());
			values.put(Columns.SYNC_DATA, mode.getSyncData());
			values.put(Columns.TACTILE_FEEDBACK, mode.getTactileFeedback());
			values.put(Columns.RING_TONE, mode.getRingTone());
			
			values.put(Columns.UPDATE_TIME, mode.getUpdateTime());
            // Written as ordinal() to match the index lookup into values() in cursor2Obj.
            values.put(Columns.TYPE, mode.getModeType().ordinal());
		}
	}
	
	
	/**
	 * 保存
	 */
	public int save(PowerMode mode) {
		// Wraps one mode in a list so both save overloads share one path; a null mode becomes an
		// empty list, which returns 0.
		List<PowerMode> list = new ArrayList<PowerMode>();
		if (mode != null) {
			list.add(mode);
		}
		return save(list);
	}
	
	/**
	 * 保存多条记录
	 */
	public synchronized int save(List<PowerMode> lstMode) {
		// Counts each mode that was either updated or inserted; null or empty input returns 0
		// without opening the database.
		int result = 0;
		if (lstMode == null || lstMode.size() == 0) {
			return result;
		}

		// The writes are not in a transaction. An exception stops the loop, but modes saved before
		// it stay written and are counted in result.
		try {
			SQLiteDatabase db = getHelper().getWritableDatabase();
			for (PowerMode mode : lstMode) {
				ContentValues values = new ContentValues();
				fillContentValues(values, mode);

				// An upsert by name: the row is updated first, and inserted only if no row has
				// that name. Saving an existing name rewrites that row in place.
				int uRet = db.update(TABLE_NAME, values, Columns.NAME
						+ " = ? ", new String[] { mode.getName() });
				if (uRet > 0) {
					result++;
				} else {
					// insert returns -1 on failure, for example a UNIQUE conflict, and such a row
					// is not counted.
					long iRet = db.insert(TABLE_NAME, null, values);
					if (iRet != -1) {
						result++;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 删除记录
	 */
	public synchronized int delete(PowerMode mode) {
		int result = 0;
		if (mode == null) {
			return result;
		}
	
		try {
			SQLiteDatabase db = getHelper().getWritableDatabase();
			// Matches by name only, so the mode's id is ignored; because names are UNIQUE, the
			// result is 0 or 1.
			result = db.delete(TABLE_NAME,
					Columns.NAME + " = ? ",
					new String[] { mode.getName() });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
		return result;
	}
}
