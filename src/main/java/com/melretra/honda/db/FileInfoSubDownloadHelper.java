/*
 * Keeps one SQLite row per DATUM_D_NO download item and reads those rows back as string maps. The
 * database comes from the application's shared SQLiteHelper. initFileInfoSubRecord writes a whole
 * batch inside one transaction, using insertFileInfoSubRecord to insert new rows or update
 * existing ones. The getters return only rows whose IS_ENABLE is '1', and they read cursor columns
 * by position. isFirstDownLoad and isTableEmpty both report whether the table has any rows at all.
 */
package com.melretra.honda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.szlanyou.common.app.BaseApplication;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.sql.SQLiteHelper;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.utils.DfnappConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class FileInfoSubDownloadHelper {

	private Context mContext;

	private SQLiteHelper mDbHelper;

	private static final String TAG = FileInfoSubDownloadHelper.class.getSimpleName();

	public static final String T_TABLE_FILE_INFO_SUB_DOWNLOAD = "T_TABLE_FILE_INFO_SUB_DOWNLOAD";

	public static final String ID = "ID";

	public static final String DATUM_D_NO = "DATUM_D_NO";

	public static final String DATUM_NO = "DATUM_NO";

	public static final String CAR_SERIES_NO = "CAR_SERIES_NO";

	public static final String IMAGE_URL = "IMAGE_URL";

	public static final String CREATOR = "CREATOR";

	public static final String CREATED_DATE = "CREATED_DATE";

	public static final String MODIFIER = "MODIFIER";

	public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";

	public static final String IS_DOWNLOAD = "IS_DOWNLOAD";

	public static final String IS_ENABLE = "IS_ENABLE";

	public static final String FILE_INFO_SUB_LAST_UPDATED_DATE = "FILE_INFO_SUB_LAST_UPDATED_DATE";

	/**
	 * In SimpleDateFormat, SSSSSS means milliseconds padded to six digits, so 12 ms formats as
	 * 000012, not as a microsecond count.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

	/**
	 * Column order here matches the columns array, and names are bracket-quoted. DATUM_D_NO has no
	 * UNIQUE constraint, so one row per key depends only on the existence check done before each
	 * insert.
	 */
	public static final String SQL_CREATE_SCRIPT = "CREATE TABLE [" + T_TABLE_FILE_INFO_SUB_DOWNLOAD + "] (" + "[" + ID + "] INTEGER PRIMARY KEY AUTOINCREMENT," + "[" + DATUM_D_NO + "] VARCHAR(50)," + "[" + DATUM_NO + "] VARCHAR(50)," + "[" + CAR_SERIES_NO + "] VARCHAR(50)," + "[" + IMAGE_URL + "] VARCHAR(10)," + "[" + CREATOR + "] VARCHAR(50)," + "[" + CREATED_DATE + "] VARCHAR(50)," + "[" + MODIFIER + "] VARCHAR(50)," + "[" + LAST_UPDATED_DATE + "] TIMESTAMP," + "[" + IS_DOWNLOAD + "] VARCHAR(2)," + "[" + IS_ENABLE + "] VARCHAR(10) "+ ")";

	/**
	 * IF EXISTS makes this a no-op when the table has not been created yet.
	 */
	public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [" + T_TABLE_FILE_INFO_SUB_DOWNLOAD + "]";

	/**
	 * The application context must be a BaseApplication, or the cast throws ClassCastException.
	 */
	public FileInfoSubDownloadHelper(Context context) {
		this.mContext = context;
		mDbHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
	}

	/**
	 * The getters read cursor positions 1 to 10 in this order. ID at position 0 is never copied
	 * out, so adding or reordering entries here means shifting every getString index.
	 */
	String[] columns = { ID, DATUM_D_NO, DATUM_NO, CAR_SERIES_NO, IMAGE_URL, CREATOR, CREATED_DATE, MODIFIER, LAST_UPDATED_DATE, IS_DOWNLOAD, IS_ENABLE };

	/**
	 * Returns the row id from the last item's insert, or -1 when the list is empty or the last
	 * item was updated instead. For example, with three items where the third already exists, the
	 * result is -1 even if the first two were inserted.
	 */
	public long initFileInfoSubRecord(ArrayList<HashMap<String, String>> fours_list) {
		long id = -1;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
		
			for (HashMap<String, String> item : fours_list) {
				id = insertFileInfoSubRecord(db, item, timeFormat);
			}
			
			DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
			Properties dfnapp_download_properties = new Properties();
			// This runs inside the transaction, before it is marked successful, so an exception
			// from the config write rolls back every insert from the loop.
			dfnappConfig.set(dfnapp_download_properties);
			
			db.setTransactionSuccessful();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. Any exception
			// in the loop or the config write discards the whole batch.
			db.endTransaction();
		}

		return id;
	}

	/**
	 * Returns the new row id on insert, or -1 on the update path, whatever the update changed. A
	 * key missing from the map is stored as NULL.
	 */
	public long insertFileInfoSubRecord(SQLiteDatabase db, HashMap<String, String> item, SimpleDateFormat timeFormat) {

		long id = -1;

		ContentValues cv = new ContentValues();
		cv.put(DATUM_D_NO, item.get((DATUM_D_NO)));
		cv.put(DATUM_NO, item.get(DATUM_NO));
		cv.put(CAR_SERIES_NO, item.get(CAR_SERIES_NO));
		cv.put(IMAGE_URL, item.get(IMAGE_URL));
		cv.put(CREATOR, item.get(CREATOR));
		cv.put(CREATED_DATE, item.get(CREATED_DATE));
		cv.put(MODIFIER, item.get(MODIFIER));
		cv.put(LAST_UPDATED_DATE, item.get(LAST_UPDATED_DATE));
		cv.put(IS_DOWNLOAD, item.get(IS_DOWNLOAD));
		cv.put(IS_ENABLE, item.get(IS_ENABLE));

		// The existence check requires exactly one matching row. Zero matches, or two or more rows
		// with the same DATUM_D_NO, lead to another insert.
		if (!isFileInfoSubExistRecord(item.get(DATUM_D_NO))) {

			id = db.insert(T_TABLE_FILE_INFO_SUB_DOWNLOAD, null, cv);
			Log.i("my", "insertFileInfoSubRecord insert:" + cv.toString());
		} else {

			updateFileInfoSubRecord(item);
		}

		return id;

	}

	/**
	 * True only when exactly one row has this DATUM_D_NO. Disabled rows count here, because there
	 * is no IS_ENABLE filter.
	 */
	public boolean isFileInfoSubExistRecord(String mapping_id) {

		boolean isExist = false;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		Cursor cur = null;
		try {
			String[] columns = { ID, DATUM_NO, CAR_SERIES_NO };
			cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, DATUM_D_NO + "  =? ", new String[] { mapping_id }, null, null, null);
			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
				isExist = true;
			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return isExist;
	}

	/**
	 * Returns an empty map when no enabled row matches, or when more than one matches. Otherwise
	 * the map holds every column except ID, read by position from the columns array.
	 */
	public HashMap<String, String> getFileInfoSubByMappingID(String mapping_id) {

		HashMap<String, String> city = new HashMap<String, String>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, DATUM_D_NO + "=? and " + IS_ENABLE + " ='1' ", new String[] { mapping_id }, null, null, null);

			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {

				city.put(DATUM_D_NO, cur.getString(1));
				city.put(DATUM_NO, cur.getString(2));
				city.put(CAR_SERIES_NO, cur.getString(3));
				city.put(IMAGE_URL, cur.getString(4));
				city.put(CREATOR, cur.getString(5));
				city.put(CREATED_DATE, cur.getString(6));
				city.put(MODIFIER, cur.getString(7));
				city.put(LAST_UPDATED_DATE, cur.getString(8));
				city.put(IS_DOWNLOAD, cur.getString(9));
				city.put(IS_ENABLE, cur.getString(10));

			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return city;
	}

	/**
	 * Uses the same filter and the same positional mapping as getFileInfoSubByMappingID, so it
	 * returns identical results for the same key.
	 */
	public HashMap<String, String> getFileInfoSubByDatum_D_No(String datum_D_No) {

		HashMap<String, String> city = new HashMap<String, String>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, DATUM_D_NO + " = ? and IS_ENABLE= '1'", new String[] { datum_D_No }, null, null, null);

			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {

				city.put(DATUM_D_NO, cur.getString(1));
				city.put(DATUM_NO, cur.getString(2));
				city.put(CAR_SERIES_NO, cur.getString(3));
				city.put(IMAGE_URL, cur.getString(4));
				city.put(CREATOR, cur.getString(5));
				city.put(CREATED_DATE, cur.getString(6));
				city.put(MODIFIER, cur.getString(7));
				city.put(LAST_UPDATED_DATE, cur.getString(8));
				city.put(IS_DOWNLOAD, cur.getString(9));
				city.put(IS_ENABLE, cur.getString(10));

			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return city;
	}
	/**
	 * A null or empty Datum_no returns every enabled row. Otherwise only enabled rows with that
	 * DATUM_NO are returned. No ORDER BY is given, so the list order is whatever SQLite returns.
	 */
	public ArrayList<HashMap<String, String>> getFileInfoSubByDatum_no(String Datum_no) {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {

			if (TextUtils.isEmpty(Datum_no)) {
				cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, IS_ENABLE + " ='1' ", null, null, null, null);
			} else {
				cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, DATUM_NO + " = ? and " + IS_ENABLE + " ='1' ", new String[] { Datum_no }, null, null, null);
			}
			while (cur != null && cur.moveToNext()) {

				HashMap<String, String> city = new HashMap<String, String>();

				city.put(DATUM_D_NO, cur.getString(1));
				city.put(DATUM_NO, cur.getString(2));
				city.put(CAR_SERIES_NO, cur.getString(3));
				city.put(IMAGE_URL, cur.getString(4));
				city.put(CREATOR, cur.getString(5));
				city.put(CREATED_DATE, cur.getString(6));
				city.put(MODIFIER, cur.getString(7));
				city.put(LAST_UPDATED_DATE, cur.getString(8));
				city.put(IS_DOWNLOAD, cur.getString(9));
				city.put(IS_ENABLE, cur.getString(10));
				list.add(city);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return list;
	}

	/**
	 * Overwrites every column of all rows with this DATUM_D_NO, setting absent map keys to NULL,
	 * and returns the number of rows changed. A return of 0 means no row matched.
	 */
	public long updateFileInfoSubRecord(HashMap<String, String> item) {

		Log.i("my", "insertFileInfoSubRecord insert:" + item.toString());

		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(DATUM_D_NO, item.get((DATUM_D_NO)));
		cv.put(DATUM_NO, item.get(DATUM_NO));
		cv.put(CAR_SERIES_NO, item.get(CAR_SERIES_NO));
		cv.put(IMAGE_URL, item.get(IMAGE_URL));
		cv.put(CREATOR, item.get(CREATOR));
		cv.put(CREATED_DATE, item.get(CREATED_DATE));
		cv.put(MODIFIER, item.get(MODIFIER));
		cv.put(LAST_UPDATED_DATE, item.get(LAST_UPDATED_DATE));
		cv.put(IS_DOWNLOAD, item.get(IS_DOWNLOAD));
		cv.put(IS_ENABLE, item.get(IS_ENABLE));

		return db.update(T_TABLE_FILE_INFO_SUB_DOWNLOAD, cv, DATUM_D_NO + " = ? ", new String[] { item.get(DATUM_D_NO) });
	}

	/**
	 * True when the table has no rows, whether enabled or disabled. Any single row makes it false.
	 */
	public boolean isFirstDownLoad() {

		boolean isFirst = true;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		Cursor cur = null;
		try {
			String[] columns = { ID, CAR_SERIES_NO };
			cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, null, null, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				isFirst = false;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return isFirst;
	}

	public boolean isTableEmpty() {

		boolean isEpmpty = true;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		Cursor cur = null;
		try {
			String[] columns = { ID, CAR_SERIES_NO };
			// The always-true condition selects every row, so this gives the same answer as
			// isFirstDownLoad.
			cur = db.query(T_TABLE_FILE_INFO_SUB_DOWNLOAD, columns, " 1 = 1 ", null, null, null, null);
			if (cur != null && cur.moveToNext()) {
				isEpmpty = false;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return isEpmpty;
	}

	/**
	 * Any exception from closing the helper is logged and swallowed, so callers never see a
	 * failure from this method.
	 */
	public void close() {
		try {
			if (mDbHelper != null) {
				mDbHelper.close();
			}
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}
}
