/*
 * Stores downloaded city records in a local SQLite table and answers lookups against it.
 * initCityRecord opens one write transaction and passes each downloaded map to insertCityRecord.
 * insertCityRecord checks isCityExistRecord and either inserts a new row or hands the map to
 * updateCityRecord. The first SYSDATETIME found is saved to app config under
 * CITY_LAST_UPDATED_DATE. The lookup methods read through the shared columns array, so their
 * cursor indexes depend on its order, and they return an empty map or list when nothing matches.
 * All methods share the one SQLiteHelper taken from the application, which close shuts down.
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
import com.melretra.honda.utils.DfnappConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class CityDownloadHelper {
	
	/**
	 * Used only by initCityRecord, to reach DfnappConfig.
	 */
	private Context mContext;

	/**
	 * Taken from the application object: the constructor casts the application context to
	 * BaseApplication, so an Application of any other type throws ClassCastException there.
	 */
	private final SQLiteHelper mDbHelper;

	private static final String TAG = "CityDownloadHelper";

	public static final String T_TABLE_CITY_DOWNLOAD = "T_Table_city_download";
	public static final String ID = "ID";
	public static final String CITY_CODE = "CITY_CODE";
	public static final String REMARK = "REMARK";
	public static final String PROVINCE = "PROVINCE";
	public static final String CITY = "CITY";
	public static final String CREATOR = "CREATOR";
	public static final String CREATED_DATE = "CREATED_DATE";
	public static final String MODIFIER = "MODIFIER";
	public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
	/**
	 * Key of the app config property that initCityRecord writes; it is not a column of the table.
	 */
	public static final String CITY_LAST_UPDATED_DATE = "CITY_LAST_UPDATED_DATE";
	public static final String IS_ENABLE = "IS_ENABLE";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

	public static final String SQL_CREATE_SCRIPT = 		
  "CREATE TABLE [T_Table_city_download] ("  + 
  "[ID] INTEGER PRIMARY KEY AUTOINCREMENT," + 
  "[CITY_CODE] VARCHAR(50)," +
  "[REMARK] VARCHAR(10)," +
  "[PROVINCE] VARCHAR(50)," +
  "[CITY] VARCHAR(50)," +
  "[CREATOR] VARCHAR(50)," +
  "[CREATED_DATE] VARCHAR(50)," +
  "[MODIFIER] VARCHAR(50)," +
  "[LAST_UPDATED_DATE] TIMESTAMP," + 
  "[IS_ENABLE] VARCHAR(10) " + 
  ")";
	
  	public static final String SQL_DROP_SCRIPT = 
  	"DROP TABLE IF EXISTS [T_Table_city_download]";
	
	/**
	 * Projection used by the lookup methods, and its order fixes the cursor indexes they read:
	 * index 0 is ID (never copied into results), 1 is CITY_CODE, 2 is PROVINCE, and so on up to 9
	 * for IS_ENABLE. Reordering it means changing every getString index below.
	 */
	String[] columns = { ID, CITY_CODE, PROVINCE, CITY, REMARK, CREATOR,
		CREATED_DATE, MODIFIER, LAST_UPDATED_DATE,IS_ENABLE };
	
	public CityDownloadHelper(Context context) {
		this.mContext = context;
		mDbHelper = ((BaseApplication) context.getApplicationContext())
				.getSQLiteHelper();
	}

	public long initCityRecord(ArrayList<HashMap<String, String>> fours_list) {

		// Holds only the result of the last insertCityRecord call, so it stays -1 for an empty
		// list or when the last item updated an existing row.
		long rowId = -1;

		String currSystemDateTime =  "";

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// All inserts and the config write share one transaction, so an exception before
		// setTransactionSuccessful makes endTransaction roll back every row added so far.
		db.beginTransaction();
		try {

			for (HashMap<String, String> currFour : fours_list) {
				rowId = insertCityRecord(db, currFour,
						new SimpleDateFormat(TIME_FORMAT));

				// Only the first non-empty SYSDATETIME is kept: for items carrying null, "t1",
				// "t2" the stored value ends as "t1".
				if(TextUtils.isEmpty(currSystemDateTime)){
					
					currSystemDateTime = currFour.get("SYSDATETIME") == null ? "" : currFour.get("SYSDATETIME");
				}
			}
			
			DfnappConfig dfnappConfig=DfnappConfig.getAppConfig(mContext);
			Properties dfnapp_citydownload_properties = new Properties();
			// If no item has a SYSDATETIME, or the list is empty, an empty string is stored.
			dfnapp_citydownload_properties.setProperty(CITY_LAST_UPDATED_DATE,
					currSystemDateTime);
			dfnappConfig.set(dfnapp_citydownload_properties);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return rowId;
	}

	/**
	 * Inserts the map as a new row unless a row with its CITY_CODE already exists; in that case it
	 * delegates to updateCityRecord and returns -1. db.insert also returns -1 when the insert
	 * fails.
	 */
	public long insertCityRecord(SQLiteDatabase db,
			HashMap<String, String> currFour, SimpleDateFormat mSimpleDateFormat) {

		long rowId = -1;

		ContentValues cv = new ContentValues();
		
		// Keys missing from currFour are put as null, so absent fields become NULL columns; ID is
		// left out and assigned by AUTOINCREMENT.
		cv.put(CITY_CODE, currFour.get("CITY_CODE"));
		cv.put(REMARK, currFour.get("REMARK"));
		cv.put(PROVINCE, currFour.get("PROVINCE"));
		cv.put(CITY, currFour.get("CITY"));
		cv.put(CREATOR, currFour.get("CREATOR"));
		cv.put(MODIFIER, currFour.get("MODIFIER"));
		cv.put(CREATED_DATE, currFour.get("CREATED_DATE"));
		cv.put(LAST_UPDATED_DATE, currFour.get("LAST_UPDATED_DATE"));
		cv.put(IS_ENABLE, currFour.get("IS_ENABLE"));
		

		if (!isCityExistRecord(currFour.get("CITY_CODE"))) {
			rowId = db.insert(T_TABLE_CITY_DOWNLOAD, null, cv);
		} else {
			updateCityRecord(currFour);
		}

		return rowId;
	}

	/**
	 * Returns true only when exactly one row has this CITY_CODE; zero rows, or two or more, give
	 * false.
	 */
	public boolean isCityExistRecord(String mapping_id) {

		boolean isExist = false;

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;

		try {
			String columns[] = new String[] { ID, PROVINCE, CITY };

			cur = db.query(T_TABLE_CITY_DOWNLOAD, columns,
					CITY_CODE + "=? ", new String[]{mapping_id},
					null, null, null);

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
	 * Returns the single enabled row (IS_ENABLE '1') with this CITY_CODE as a map keyed by the
	 * column constants. The map stays empty when zero rows or several rows match.
	 */
	public HashMap<String, String> getCityByMappingID(String mapping_id) {

		HashMap<String, String> city = new HashMap<String, String>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;

		try {

			cur = db.query(T_TABLE_CITY_DOWNLOAD, columns,
					CITY_CODE + "=? and " + IS_ENABLE + " ='1' ",
					new String[]{mapping_id}, null, null, null);

			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {

				city.put(CITY_CODE, cur.getString(1));
				city.put(PROVINCE, cur.getString(2));
				city.put(CITY, cur.getString(3));
				city.put(REMARK, cur.getString(4));
				city.put(CREATOR, cur.getString(5));
				city.put(CREATED_DATE, cur.getString(6));
				city.put(MODIFIER, cur.getString(7));
				city.put(LAST_UPDATED_DATE, cur.getString(8));
				city.put(IS_ENABLE, cur.getString(9));
				
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return city;
	}

	
	/**
	 * Matches substrings of both names, so "Guang" matches any province containing it, and a null
	 * argument becomes the pattern "%null%". Only a single enabled match fills the map; zero or
	 * several leave it empty.
	 */
	public HashMap<String, String> getCityCodeByProvinceCity(String province_name, String city_name) {

		HashMap<String, String> city = new HashMap<String, String>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;

		try {

			cur = db.query(T_TABLE_CITY_DOWNLOAD, columns, PROVINCE
					+ " like ? and " + CITY + " like ? and " + IS_ENABLE + "= '1'",
					new String[] { "%" + province_name + "%",
								   "%" + city_name + "%" },
					null, null, null);

			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {

				city.put(CITY_CODE, cur.getString(1));
				city.put(PROVINCE, cur.getString(2));
				city.put(CITY, cur.getString(3));
				city.put(REMARK, cur.getString(4));
				city.put(CREATOR, cur.getString(5));
				city.put(CREATED_DATE, cur.getString(6));
				city.put(MODIFIER, cur.getString(7));
				city.put(LAST_UPDATED_DATE, cur.getString(8));
				city.put(IS_ENABLE, cur.getString(9));
				
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return city;
	}
	
	public ArrayList<HashMap<String, String>> getCityByKeyValue(String keyvalue) {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;

		try {

		 // A null or empty keyword lists every enabled city ordered by CITY. Otherwise it returns
		 // every enabled row whose PROVINCE or CITY contains the keyword, in no set order.
		 if(keyvalue!=null && !"".equalsIgnoreCase(keyvalue)){
			 cur = db.query(T_TABLE_CITY_DOWNLOAD, columns,"("+PROVINCE+" like ? OR "+CITY+" like ?) and "+ IS_ENABLE +" ='1' ", 
		    new String[]{ "%" + keyvalue + "%", "%" + keyvalue + "%" }, 
			 null, null, null);
			    				
		 }   else {
			 cur = db.query(T_TABLE_CITY_DOWNLOAD, columns, IS_ENABLE+" ='1' ", 
		    null, 
		    null, null,CITY);
		 }
		
	      while (cur != null && cur.moveToNext()) {
	    				HashMap<String, String> city = new HashMap<String, String>();

	    				city.put(CITY_CODE, cur.getString(1));
	    				city.put(PROVINCE, cur.getString(2));
	    				city.put(CITY, cur.getString(3));
	    				city.put(REMARK, cur.getString(4));
	    				city.put(CREATOR, cur.getString(5));
	    				city.put(CREATED_DATE, cur.getString(6));
	    				city.put(MODIFIER, cur.getString(7));
	    				city.put(LAST_UPDATED_DATE, cur.getString(8));
	    				city.put(IS_ENABLE, cur.getString(9));
	    				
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
	 * Rewrites the row whose CITY_CODE equals the map's MAPPING_ID entry and returns the number of
	 * rows changed. CREATED_DATE and MODIFIER keep their stored values.
	 */
	public long updateCityRecord(HashMap<String, String> item) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put(CITY_CODE, item.get("CITY_CODE"));
		cv.put(REMARK, item.get("REMARK"));
		cv.put(PROVINCE, item.get("PROVINCE"));
		cv.put(CITY, item.get("CITY"));
		cv.put(REMARK, item.get("REMARK"));
		cv.put(CREATOR, item.get("CREATOR"));
		cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE"));
		cv.put(IS_ENABLE, item.get("IS_ENABLE"));
		
		return db.update(T_TABLE_CITY_DOWNLOAD, cv, CITY_CODE + " = ? ",
				new String[]{item.get("MAPPING_ID")});
	}

	/**
	 * Returns true when the table holds no rows at all, enabled or not; reaching the first row is
	 * enough to decide.
	 */
	public boolean isFirstDownLoad() {

		boolean isExist = true; 

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;

		try {
			String columns[] = new String[] { ID, CITY };

			cur = db.query(T_TABLE_CITY_DOWNLOAD, columns, null, null,
					null, null, null);

			if (cur != null && cur.moveToFirst()) {
				isExist = false;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return isExist;
	}
	
	/**
	 * Runs the same test as isFirstDownLoad: moveToNext on a fresh cursor also lands on the first
	 * row, so any row makes the result false.
	 */
	public boolean isTableEmpty() {

		boolean isExist = true;

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;

		try {
			String columns[] = new String[] { ID, CITY };

			cur = db.query(T_TABLE_CITY_DOWNLOAD, columns, " 1 = 1 ",
					null, null, null, null);

			if (cur != null && cur.moveToNext()) {
				isExist = false;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return isExist;
	}
	
	/**
	 * Closes the helper that every method here shares; any exception from closing is logged and
	 * not rethrown.
	 */
	public void close() {
		try {
			mDbHelper.close();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}

	}

}
