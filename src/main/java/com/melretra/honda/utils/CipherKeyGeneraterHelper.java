/*
 * Keeps one generated Base64 key per cipher type in a SQLite table that is reached through the
 * application's shared SQLiteHelper. initKeys generates keys for AES, DES, DESede and None and
 * inserts all four inside one transaction. insertRecord skips any type whose (type value, type
 * name) pair already has a row, so repeated calls keep the existing keys. getKey later reads a key
 * back by the same pair, and isKeyExistRecord is the lookup that the insert path relies on.
 */
package com.melretra.honda.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.szlanyou.common.app.BaseApplication;
import com.szlanyou.common.cipher.KeyGeneratorUtil;
import com.szlanyou.common.enums.CipherType;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.sql.SQLiteHelper;
import com.szlanyou.common.util.DateUtil;
import com.melretra.honda.bean.CipherKeyBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CipherKeyGeneraterHelper {
	/**
	 * Taken from the application object, so the application context must be a BaseApplication or
	 * the constructor throws ClassCastException.
	 */
	private final SQLiteHelper mDbHelper;
	private static final String TAG = "CipherKeyGeneraterHelper";

	public static final String TABLE_CIPHER_KEY_GENERATER = "T_Table_cipher_key_generater";

	// Column names
	public static final String ID = "ID";
	public static final String KEY_TYPE_VALUE = "Key_Type_Value";
	public static final String KEY_TYPE_NAME = "Key_Type_Name";
	public static final String KEY = "Key";
	public static final String KEY_CREATE_TIME = "Key_Create_Time";

	// SQL Create Script
	public static final String SQL_CREATE_SCRIPT = "CREATE TABLE [" + TABLE_CIPHER_KEY_GENERATER + "] (" //
			+ "[" + ID + "] INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "[" + KEY_TYPE_VALUE + "] INTEGER," //
			+ "[" + KEY_TYPE_NAME + "] VARCHAR(50)," //
			+ "[" + KEY + "] VARCHAR(1000)," //
			+ "[" + KEY_CREATE_TIME + "] CURRENT_TIMESTAMP" //
			+ ")";

	// SQL Drop Script
	public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [" + TABLE_CIPHER_KEY_GENERATER + "]";

	/**
	 * Millisecond-precision text pattern used to store Key_Create_Time as a string.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public CipherKeyGeneraterHelper(Context context) {
		super();
		mDbHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
	}

	/**
	 * Returns the row id of the None insert, or -1 when a None row already existed; the ids of the
	 * other three inserts are discarded. The finally block closes the database, so later calls get
	 * a fresh one from the helper.
	 */
	public long initKeys() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long newRowId = -1;
		db.beginTransaction();
		try {
			// 初始化保存 AES, DES, DESede, None
			CipherKeyBean aes = new CipherKeyBean(CipherType.AES.value(), CipherType.AES.getName(),
					KeyGeneratorUtil.generateBase64Key(CipherType.AES), new Date());
			CipherKeyBean des = new CipherKeyBean(CipherType.DES.value(), CipherType.DES.getName(),
					KeyGeneratorUtil.generateBase64Key(CipherType.DES), new Date());
			CipherKeyBean desede = new CipherKeyBean(CipherType.DESede.value(), CipherType.DESede.getName(),
					KeyGeneratorUtil.generateBase64Key(CipherType.DESede), new Date());
			CipherKeyBean none = new CipherKeyBean(CipherType.None.value(), CipherType.None.getName(),
					KeyGeneratorUtil.generateBase64Key(CipherType.None), new Date());
			// Each insert gets its own SimpleDateFormat instance, so no formatter is shared
			// between calls.
			insertRecord(db, aes, new SimpleDateFormat(TIME_FORMAT));
			insertRecord(db, des, new SimpleDateFormat(TIME_FORMAT));
			insertRecord(db, desede, new SimpleDateFormat(TIME_FORMAT));
			newRowId = insertRecord(db, none, new SimpleDateFormat(TIME_FORMAT));
			// Without this mark, endTransaction rolls back all four inserts together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return newRowId;
	}

	/**
	 * The caller supplies the writable database, but the existence check opens its own readable
	 * database through the helper.
	 */
	public long insertRecord(SQLiteDatabase db, CipherKeyBean item, SimpleDateFormat timeFormat) {
		long newRowId = -1;
		// Create a new map of values, where column names are the keys
		ContentValues cv = new ContentValues();
		cv.put(KEY_TYPE_VALUE, item.getKeyTypeValue());
		cv.put(KEY_TYPE_NAME, item.getKeyTypeName());
		cv.put(KEY, item.getKey());
		cv.put(KEY_CREATE_TIME, DateUtil.formatDate(item.getKeyCreateTime(), timeFormat));
		// Insert the new row, returning the primary key value of the new row
		if (!isKeyExistRecord(item.getKeyTypeValue(), item.getKeyTypeName())) {
			newRowId = db.insert(TABLE_CIPHER_KEY_GENERATER, null, cv);
		}
		return newRowId;
	}

	/**
	 * Returns an empty string unless exactly one row matches. The byte type is queried as its
	 * decimal text, for example 1 becomes "1".
	 */
	public String getKey(byte type, String TableName) {
		String AESkey = "";
		SQLiteDatabase dbCursor = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String[] columns = new String[] { KEY };
			String selection = KEY_TYPE_VALUE + "=? AND " + KEY_TYPE_NAME + "=?";
			cur = dbCursor.query(TABLE_CIPHER_KEY_GENERATER, columns, selection, //
					new String[] { String.valueOf(type), TableName }, // values for "where" clause
					null, // don't group the rows
					null, // don't filter by row groups
					null // The sort order
					);
			// Zero matches, or two or more duplicate matches, both leave the result as the empty
			// string.
			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
				AESkey = cur.getString(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return AESkey;
	}

	/**
	 * True only when exactly one row matches. Two duplicate rows count as absent, so insertRecord
	 * would add another.
	 */
	public boolean isKeyExistRecord(byte type, String TableName) {
		boolean isExistRecord = false;
		SQLiteDatabase dbCursor = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String[] columns = new String[] { ID, KEY_TYPE_VALUE, KEY_TYPE_NAME, KEY, KEY_CREATE_TIME };
			String selection = KEY_TYPE_VALUE + "=? AND " + KEY_TYPE_NAME + "=?";
			cur = dbCursor.query(TABLE_CIPHER_KEY_GENERATER, columns, selection, //
					new String[] { String.valueOf(type), TableName }, // values for "where" clause
					null, // don't group the rows
					null, // don't filter by row groups
					null // The sort order
					);
			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
				isExistRecord = true;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return isExistRecord;
	}

	/**
	 * Closes the shared helper; any exception is logged and swallowed.
	 */
	public void close() {
		try {
			mDbHelper.close();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

}
