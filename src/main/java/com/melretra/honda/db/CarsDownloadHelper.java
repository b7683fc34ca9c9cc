/*
 * Keeps a lookup table of string-valued records in SQLite, keyed by VALUE_NO, using the database
 * helper owned by the application object. initCarsRecord takes a downloaded list of column-name
 * maps, inserts each new VALUE_NO or updates an existing one inside a single transaction, and
 * stores the download time in the app config. The readers rebuild maps with the same keys, without
 * ID, from cursors whose column positions follow the columns array, so that array's order must
 * match the index numbers used in every reader. Most readers only see rows whose IS_ENABLE is '1';
 * getCarByMappingID, updateCarRecord, isFirstDownLoadCars and isTableEmpty ignore that flag.
 * SQL_CREATE_SCRIPT and SQL_DROP_SCRIPT define the table for whoever creates or drops it.
 */
package com.melretra.honda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.szlanyou.common.app.BaseApplication;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.sql.SQLiteHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 车系表
 * 
 */
public class CarsDownloadHelper {
	private static final String TAG = CarsDownloadHelper.class.getSimpleName();
	
	/**
	 * 数据库中表名
	 */
	public static final String T_TABLE_CARS_DOWNLOAD = "T_TABLE_CARS_DOWNLOAD";
	
	/**
	 * config文件中车系最后更新时间的键
	 */
	public static final String CARS_LAST_UPDATED_DATE = "CARS_LAST_UPDATED_DATE";
	
	/**
	 * 时间格式
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";
	
	/**
	 * ID:id（主键、自增长）
	 */
	public static final String ID = "ID";
	
	/**
	 * VALUE_NO:车系编码
	 */
	public static final String VALUE_NO = "VALUE_NO";
	
	/**
	 * VALUE_NAME:车系名称
	 */
	public static final String VALUE_NAME = "VALUE_NAME";
	
	/**
	 * VALUE_TYPE:车系类型（'车系'）
	 */
	public static final String VALUE_TYPE = "VALUE_TYPE";
	
	/**
	 * PARENT_NO:父VALUE_NO
	 */
	public static final String PARENT_NO = "PARENT_NO";
	
	/**
	 * ALLY_NO:分级编码
	 */
	public static final String ALLY_NO = "ALLY_NO";
	
	/**
	 * VALUE_ORDER:排列顺序
	 */
	public static final String VALUE_ORDER = "VALUE_ORDER";
	
	/**
	 * TBD1:备用1
	 */
	public static final String TBD1 = "TBD1";
	
	/**
	 * TBD2:备用2
	 */
	public static final String TBD2 = "TBD2";
	
	/**
	 * TBD3:备用3
	 */
	public static final String TBD3 = "TBD3";
	
	/**
	 * TBD4:备用4
	 */
	public static final String TBD4 = "TBD4";
	
	/**
	 * TBD5:备用5
	 */
	public static final String TBD5 = "TBD5";
	
	/**
	 * REMARK:备注
	 */
	public static final String REMARK = "REMARK";
	
	/**
	 * CREATOR:创建者
	 */
	public static final String CREATOR = "CREATOR";
	
	/**
	 * CREATED_DATE:创建日期
	 */
	public static final String CREATED_DATE = "CREATED_DATE";
	
	/**
	 * MODIFIER:修改者
	 */
	public static final String MODIFIER = "MODIFIER";
	
	/**
	 * LAST_UPDATED_DATE:最后更新时间
	 */
	public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
	
	/**
	 * IS_ENABLE:是否可用（1为可用）
	 */
	public static final String IS_ENABLE = "IS_ENABLE";
	
	/**
	 * mContext:上下文
	 */
	private Context mContext;
	
	/**
	 * VALUE_TYPE_CARS:车系
	 */
	private static final String VALUE_TYPE_CARS = "车系";

	/**
	 * 数据库对象
	 */
	private final SQLiteHelper mDbHelper;
	
	/**
	 * 所有的列
	 */	
	String[] columns = new String[] {
		ID, 
		VALUE_NO,
		VALUE_NAME,
		VALUE_TYPE,
		PARENT_NO,
		ALLY_NO,
		VALUE_ORDER,
		TBD1,
		TBD2,
		TBD3,
		TBD4,
		TBD5,
		REMARK,
		CREATOR,
		CREATED_DATE,
		MODIFIER,
		LAST_UPDATED_DATE,
		IS_ENABLE
	};
	
	/**
	 * CarsDownloadHelper构造函数，获取上下文对象，初始化DbHelper对象
	 * @param context
	 */
	public CarsDownloadHelper(Context context) {		
		// Kept only so initCarsRecord can reach DfnappConfig.
		this.mContext = context;
		// The cast requires the application object to be a BaseApplication, or construction throws
		// ClassCastException. The helper is the application's, not one made here.
		mDbHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
	}
	
	/**
	 * 插入车系列表
	 * @param fours_list 车系数据
	 * @return 最后一条记录插入后的行ID，已存在或出错时为-1
	 */
	public long initCarsRecord(ArrayList<HashMap<String, String>> fours_list) {
		// Holds the result of the last item only, so an empty list returns -1. Example: for [A
		// new, B already stored], A is inserted but B is updated, so the call returns -1.
		long ret = -1;
		// All inserts share this transaction, so a failure on any item rolls back every insert
		// from the same call.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();  
	    try { 
			// A null list throws here, and the finally block then ends the transaction without
			// marking it successful.
			for (HashMap<String, String> item : fours_list) {
				SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
				ret = insertCarRecord(db, item, formatter);
			}			
			
			// 时间存储到config文件
			DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
			// Records the device's current time, not the rows' LAST_UPDATED_DATE, in the text form
			// StringUtils.dateToString gives. It runs before setTransactionSuccessful, so if the
			// config write throws, the row inserts roll back too.
			Properties dfnapp_download_properties = new Properties();
			dfnapp_download_properties.setProperty(CARS_LAST_UPDATED_DATE, StringUtils.dateToString(new Date()));
			dfnappConfig.set(dfnapp_download_properties);
			
			// Reached only after every item and the config write finished without throwing; only
			// then does endTransaction commit.
			db.setTransactionSuccessful();  
	    } finally { 
        db.endTransaction();  
	    }
		return ret;
	}
	
	/**
	 * 插入车系记录，已存在时更新
	 * @param db
	 * @param item
	 * @param formatter
	 * @return
	 */
	public long insertCarRecord(SQLiteDatabase db, HashMap<String, String> item, SimpleDateFormat formatter) {
		// A key absent from the map puts a null value, so that column is stored as NULL.
		ContentValues cv = new ContentValues();
		cv.put(VALUE_NO, item.get(VALUE_NO));
		cv.put(VALUE_NAME, item.get(VALUE_NAME));
		cv.put(VALUE_TYPE, item.get(VALUE_TYPE));
		cv.put(PARENT_NO, item.get(PARENT_NO));
		cv.put(ALLY_NO, item.get(ALLY_NO));
		cv.put(VALUE_ORDER, item.get(VALUE_ORDER));
		cv.put(TBD1, item.get(TBD1));
		cv.put(TBD2, item.get(TBD2));
		cv.put(TBD3, item.get(TBD3));
		cv.put(TBD4, item.get(TBD4));
		cv.put(TBD5, item.get(TBD5));
		cv.put(REMARK, item.get(REMARK));
		cv.put(CREATOR, item.get(CREATOR));
		cv.put(CREATED_DATE, item.get(CREATED_DATE));
		cv.put(MODIFIER, item.get(MODIFIER));
		cv.put(LAST_UPDATED_DATE, item.get(LAST_UPDATED_DATE));
		cv.put(IS_ENABLE, item.get(IS_ENABLE));
		long ret = -1;
		// Only rows with IS_ENABLE '1' count as existing. A stored row with that VALUE_NO but
		// another flag value is treated as absent, and a second row is inserted.
		if (!isCarExistRecord(item.get(VALUE_NO))) {
			ret = db.insert(T_TABLE_CARS_DOWNLOAD, null, cv);
		} else {
			// The update goes through the helper's own database rather than db, and its row count
			// is discarded, so ret stays -1 for updated items.
			updateCarRecord(item);
		}
		return ret;
	}
	
	/**
	 * Returns true only when exactly one enabled row has this VALUE_NO; zero matches or two
	 * enabled duplicates both give false.
	 */
	public boolean isCarExistRecord(String value_no) {
		boolean ret = false;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String[] columns = new String[] {
				ID,
				VALUE_NAME,
				VALUE_TYPE				
			};
			cur = db.query(T_TABLE_CARS_DOWNLOAD,
					columns, VALUE_NO + "=? and "+IS_ENABLE + " ='1' ",
					new String[] { value_no }, null, null, null);
			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {				
				ret = true;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}
	
	/**
	 * Looks up by VALUE_NO whatever IS_ENABLE is. It returns an empty map, never null, when no row
	 * or more than one row matches.
	 */
	public HashMap<String, String> getCarByMappingID(String mapping_id) {
		HashMap<String, String> city = new HashMap<String, String>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.query(T_TABLE_CARS_DOWNLOAD,
					columns, VALUE_NO + "=? ",
					new String[] { mapping_id }, null, null, null);
			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
				// Index 0 is ID and is skipped, so the map never holds ID. Indices 1 to 17 follow
				// the columns array order.
				city.put(VALUE_NO, cur.getString(1));
				city.put(VALUE_NAME, cur.getString(2));
				city.put(VALUE_TYPE, cur.getString(3));
				city.put(PARENT_NO, cur.getString(4));
				city.put(ALLY_NO, cur.getString(5));
				city.put(VALUE_ORDER, cur.getString(6));
				city.put(TBD1, cur.getString(7));
				city.put(TBD2, cur.getString(8));
				city.put(TBD3, cur.getString(9));
				city.put(TBD4, cur.getString(10));
				city.put(TBD5, cur.getString(11));
				city.put(REMARK, cur.getString(12));
				city.put(CREATOR, cur.getString(13));
				city.put(CREATED_DATE, cur.getString(14));
				city.put(MODIFIER, cur.getString(15));
				city.put(LAST_UPDATED_DATE, cur.getString(16));
				city.put(IS_ENABLE, cur.getString(17));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return city;
	}
	
	/**
	 * Same as getCarByMappingID but only over enabled rows. An empty map means no enabled row, or
	 * several, with this VALUE_NO.
	 */
	public HashMap<String, String> getCarByValueNo(String value_no) {
		HashMap<String, String> city = new HashMap<String, String>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.query(T_TABLE_CARS_DOWNLOAD,
					columns, VALUE_NO + "=? and "+IS_ENABLE+"= '1'",
					new String[] { value_no }, null, null, null);
			if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
				city.put(VALUE_NO, cur.getString(1));
				city.put(VALUE_NAME, cur.getString(2));
				city.put(VALUE_TYPE, cur.getString(3));
				city.put(PARENT_NO, cur.getString(4));
				city.put(ALLY_NO, cur.getString(5));
				city.put(VALUE_ORDER, cur.getString(6));
				city.put(TBD1, cur.getString(7));
				city.put(TBD2, cur.getString(8));
				city.put(TBD3, cur.getString(9));
				city.put(TBD4, cur.getString(10));
				city.put(TBD5, cur.getString(11));
				city.put(REMARK, cur.getString(12));
				city.put(CREATOR, cur.getString(13));
				city.put(CREATED_DATE, cur.getString(14));
				city.put(MODIFIER, cur.getString(15));
				city.put(LAST_UPDATED_DATE, cur.getString(16));
				city.put(IS_ENABLE, cur.getString(17));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return city;
	}
	
	public ArrayList<HashMap<String, String>> getCarsByKeyValue(String keyvalue) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			// Null or empty input returns every enabled row. Otherwise the name must contain the
			// text, e.g. "ab" becomes the pattern %ab% and matches "xaby". A % or _ inside the
			// input acts as a LIKE wildcard.
			if (keyvalue == null || "".equalsIgnoreCase(keyvalue)) {
				cur = db.query(T_TABLE_CARS_DOWNLOAD,
						columns, IS_ENABLE+" ='1' " , 
						null, null, null, null);
			} else {
				cur = db.query(T_TABLE_CARS_DOWNLOAD,
						columns, VALUE_NAME + " like ?  and "+IS_ENABLE+" ='1' ",
						new String[] { "%"+keyvalue+"%" }, null, null, null);
			}
			// No sort order is requested, so rows come back in SQLite's own order and VALUE_ORDER
			// is not applied. An empty result gives an empty list.
			while (cur != null && cur.moveToNext()) {
				HashMap<String, String> city = new HashMap<String, String>();				
				city.put(VALUE_NO, cur.getString(1));
				city.put(VALUE_NAME, cur.getString(2));
				city.put(VALUE_TYPE, cur.getString(3));
				city.put(PARENT_NO, cur.getString(4));
				city.put(ALLY_NO, cur.getString(5));
				city.put(VALUE_ORDER, cur.getString(6));
				city.put(TBD1, cur.getString(7));
				city.put(TBD2, cur.getString(8));
				city.put(TBD3, cur.getString(9));
				city.put(TBD4, cur.getString(10));
				city.put(TBD5, cur.getString(11));
				city.put(REMARK, cur.getString(12));
				city.put(CREATOR, cur.getString(13));
				city.put(CREATED_DATE, cur.getString(14));
				city.put(MODIFIER, cur.getString(15));
				city.put(LAST_UPDATED_DATE, cur.getString(16));
				city.put(IS_ENABLE, cur.getString(17));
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
	 * Overwrites every row with the map's VALUE_NO, enabled or not, using the same column mapping
	 * as insertCarRecord. It returns the number of rows changed, 0 when none match.
	 */
	public long updateCarRecord(HashMap<String, String> item) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(VALUE_NO, item.get(VALUE_NO));
		cv.put(VALUE_NAME, item.get(VALUE_NAME));
		cv.put(VALUE_TYPE, item.get(VALUE_TYPE));
		cv.put(PARENT_NO, item.get(PARENT_NO));
		cv.put(ALLY_NO, item.get(ALLY_NO));
		cv.put(VALUE_ORDER, item.get(VALUE_ORDER));
		cv.put(TBD1, item.get(TBD1));
		cv.put(TBD2, item.get(TBD2));
		cv.put(TBD3, item.get(TBD3));
		cv.put(TBD4, item.get(TBD4));
		cv.put(TBD5, item.get(TBD5));
		cv.put(REMARK, item.get(REMARK));
		cv.put(CREATOR, item.get(CREATOR));
		cv.put(CREATED_DATE, item.get(CREATED_DATE));
		cv.put(MODIFIER, item.get(MODIFIER));
		cv.put(LAST_UPDATED_DATE, item.get(LAST_UPDATED_DATE));
		cv.put(IS_ENABLE, item.get(IS_ENABLE));		
		return db.update(T_TABLE_CARS_DOWNLOAD, cv, VALUE_NO + " = ? ", new String[] { item.get(VALUE_NO) });
	}
	
	/**
	 * 判断是否首次下载车系（表中没有类型为车系的记录）
	 * @return
	 */
	public boolean isFirstDownLoadCars() {
		// True when no row has VALUE_TYPE equal to VALUE_TYPE_CARS, whatever IS_ENABLE is; rows of
		// other types do not count.
		boolean ret = true;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String[] columns = new String[] {
				ID,		
				VALUE_TYPE
			};
			cur = db.query(T_TABLE_CARS_DOWNLOAD, 
					columns, VALUE_TYPE + " = ? " , 
					new String[]{VALUE_TYPE_CARS}, null, null, null);
			// moveToFirst is false on an empty cursor, so ret stays true.
			if (cur!=null && cur.moveToFirst()) {
				ret = false;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}
	
	/**
	 * 判断表是否为空
	 * @return
	 */
	public boolean isTableEmpty() {
		// Counts every row, enabled or not; the " 1 = 1 " clause puts no filter on the query.
		boolean ret = true;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String[] columns = new String[] {
				ID,		
				VALUE_TYPE
			};
			cur = db.query(T_TABLE_CARS_DOWNLOAD, 
					columns, " 1 = 1 " , 
					null, null, null, null);
			if (cur!=null && cur.moveToNext()) {
				ret = false;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}
	
	/**
	 * 释放资源
	 */
	public void close() {
		// Closes the application's shared helper, so this affects every holder of that same
		// object. Any exception is logged and swallowed.
		try {
			mDbHelper.close();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

	/**
	 * 建表语句
	 */	
	public static final String SQL_CREATE_SCRIPT = "CREATE TABLE ["
			+ T_TABLE_CARS_DOWNLOAD
			+ "] (["
			+ ID
			+ "] INTEGER PRIMARY KEY AUTOINCREMENT,["
			+ VALUE_NO
			+ "] VARCHAR(50),["
			+ VALUE_NAME
			+ "] VARCHAR(50),["
			+ VALUE_TYPE
			+ "] VARCHAR(50),["
			+ PARENT_NO
			+ "] VARCHAR(10),["
			+ ALLY_NO
			+ "] VARCHAR(10),["
			+ VALUE_ORDER
			+ "] VARCHAR(10),["
			+ TBD1
			+ "] VARCHAR(10),["
			+ TBD2
			+ "] VARCHAR(50),["
			+ TBD3
			+ "] VARCHAR(50),["
			+ TBD4
			+ "] VARCHAR(50),["
			+ TBD5
			+ "] VARCHAR(50),["
			+ REMARK
			+ "] VARCHAR(50),["
			+ CREATOR
			+ "] VARCHAR(50),["
			+ CREATED_DATE
			+ "] VARCHAR(50),["
			+ MODIFIER
			+ "] VARCHAR(50),["
			+ LAST_UPDATED_DATE
			+ "] TIMESTAMP,["
			+ IS_ENABLE
			+ "] VARCHAR(10) )";
	
	/**
	 * 删除语句
	 */
	public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS ["
			+ T_TABLE_CARS_DOWNLOAD + "]";
}
