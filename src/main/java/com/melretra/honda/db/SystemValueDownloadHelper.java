/*
 * Stores downloaded system values (code, name, type, parent and spare TBD fields) in one SQLite
 * table and reads them back as String maps keyed by the column-name constants. Writes go through
 * initSystemValueRecord, which runs one transaction over the list. For each item it calls
 * insertSystemValueRecord, which checks isSystemValueExistRecord by VALUE_NO and then either
 * inserts the row or calls updateSystemValueRecord. It also saves the first non-empty SYSDATETIME
 * to app config. The map-returning readers keep only rows whose IS_ENABLE is the text '1', and
 * they rebuild each map by cursor position from the shared columns array. All access uses the
 * SQLiteHelper taken from the application object, which close() shuts.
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

public class SystemValueDownloadHelper {
    /**
     * Log tag; in this class only close() uses it, and the other messages go through Log with the
     * fixed tag "my".
     */
    private static final String TAG =  SystemValueDownloadHelper.class.getSimpleName();
    /**
     * Helper taken from the application in the constructor; every method opens its database handle
     * through it.
     */
    private final SQLiteHelper mDbHelper;
    private Context mContext;

    public SystemValueDownloadHelper(Context context) {
        this.mContext = context;
        // The application context must be a BaseApplication, otherwise this cast throws
        // ClassCastException and no helper is obtained.
        this.mDbHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
    }

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";
    /**
     * Each column constant below serves twice: as the SQL column identifier and as the key in
     * every HashMap passed in or returned, so the incoming download maps must use these exact
     * spellings.
     */
    public static final String T_TABLE_SYSTEM_VALUE_DOWNLOAD = "T_TABLE_SYSTEM_VALUE_DOWNLOAD";
    public static final String ID = "ID";
    public static final String VALUE_NO = "VALUE_NO";
    public static final String VALUE_NAME = "VALUE_NAME";
    public static final String VALUE_TYPE = "VALUE_TYPE";
    public static final String PARENT_NO = "PARENT_NO";
    public static final String ALLY_NO = "ALLY_NO";
    public static final String VALUE_ORDER = "VALUE_ORDER";
   

	public static final String TBD1 = "TBD1";
    public static final String TBD2= "TBD2";
    public static final String TBD3 = "TBD3";
    public static final String TBD4 = "TBD4";
    public static final String TBD5 = "TBD5";
    
    public static final String REMARK = "REMARK";
    public static final String CREATOR = "CREATOR";
    public static final String CREATED_DATE = "CREATED_DATE";
    public static final String MODIFIER = "MODIFIER";
    public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
    public static final String IS_ENABLE = "IS_ENABLE";
    
    /**
     * Stored VALUE_TYPE strings that callers pass to the type queries; they match rows only by
     * exact string equality.
     */
    public static final String VALUE_TYPE_CARS = "车系";
    public static final String VALUE_TYPE_PHONE = "厂家热线";
    public static final String VALUE_TYPE_POINT_EXPLAIN="积分说明";
    public static final String VALUE_TYPE_PDF_TYPE= "电子用户手册PDF篇幅";
    /**
     * Holds the same text as VALUE_TYPE_CARS, so a query with either constant returns the same
     * rows.
     */
    public static final String VALUE_TYPE_SIGN="车系";
    public static final String VALUE_TYPE_MAINPIC="首页图片";
    
    /**
     * Property key under which initSystemValueRecord saves the download's SYSDATETIME in the
     * DfnappConfig store.
     */
    public static final String SYSTEM_VALUE_LAST_UPDATED_DATE="SYSTEM_VALUE_LAST_UPDATED_DATE";
    
    /**
     * Projection for the map-building readers; they read by position, with 1 = VALUE_NO up to 17 =
     * IS_ENABLE, and skip ID at 0. Inserting, removing or reordering an entry here shifts every
     * getString index below.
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

    // @formatter:off
    public static final String SQL_CREATE_SCRIPT =
            "CREATE TABLE ["+T_TABLE_SYSTEM_VALUE_DOWNLOAD+"] (" +
                    "["+ID +"] INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "["+VALUE_NO +"] VARCHAR(50)," +
                    "["+VALUE_NAME +"] VARCHAR(50)," +
                    "["+VALUE_TYPE +"] VARCHAR(50)," +
                  
                    "["+PARENT_NO +"] VARCHAR(10)," +
                    "["+ALLY_NO +"] VARCHAR(10)," +
                    
                    "["+VALUE_ORDER +"] INT(10)," +
                    
                    "["+TBD1 +"] VARCHAR(10)," +
                    "["+TBD2 +"] VARCHAR(50)," +
                    "["+TBD3 +"] VARCHAR(50)," +
                    "["+TBD4 +"] VARCHAR(50)," +
                    "["+TBD5 +"] VARCHAR(50)," +
                            
                    "["+REMARK +"] VARCHAR(50)," +
                    "["+CREATOR +"] VARCHAR(50)," +
                    "["+CREATED_DATE +"] VARCHAR(50)," +
                    "["+MODIFIER +"] VARCHAR(50)," +
                    "["+LAST_UPDATED_DATE +"] TIMESTAMP," +
                    "["+IS_ENABLE +"] VARCHAR(10)" +
                    ")";
    // @formatter:on

    public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [" + T_TABLE_SYSTEM_VALUE_DOWNLOAD + "]";
    
   	/**
	 * 插入系统值列表数据
	 * @param fours_list
	 */
	public long initSystemValueRecord(ArrayList<HashMap<String, String>> fours_list) {
        // Stays -1 when the list is empty; otherwise it ends up holding the result of the last
        // item only.
        long index = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        //开始事务操作
        db.beginTransaction();
        try {
        	
        	// Starts empty so that the check inside the loop can tell whether a timestamp has been
        	// captured yet.
        	String SYSDATETIME="";
        	
        	// An empty list runs no inserts, but the code below still writes an empty timestamp to
        	// config and commits.
        	for(HashMap<String, String> item: fours_list){
        		
        		// The return value is -1 when the item already existed and was updated, or when
        		// the insert failed; otherwise it is the new row id.
        		index = insertSystemValueRecord(db,item,new SimpleDateFormat(TIME_FORMAT));
        		// Only the first non-empty SYSDATETIME is kept. For example, with items lacking
        		// the key, then "X", then "Y", the loop gives "" (null mapped to ""), then "X",
        		// and "Y" is ignored because SYSDATETIME is no longer empty.
        		if( TextUtils.isEmpty(SYSDATETIME)){
        	    	SYSDATETIME= item.get("SYSDATETIME") == null ? "" : item.get("SYSDATETIME");
        	    }
        	}
        	
        	//存放当前更新的时间
        	DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);        	
			// The config write happens before setTransactionSuccessful, so an exception here makes
			// endTransaction roll back every row written above.
			Properties dfnapp_download_properties = new Properties();
			dfnapp_download_properties.setProperty(SYSTEM_VALUE_LAST_UPDATED_DATE, SYSDATETIME);
			dfnappConfig.set(dfnapp_download_properties);
    	    Log.i("my","SYSDATETIME:"+ SYSDATETIME);
         	
        	// 提交事务，不提交不执行更新
            db.setTransactionSuccessful();            
        } finally {
            // 结束事务操作
            db.endTransaction();
        }
        Log.i("my","initSystemValueRecord:"+ index);
        // This is the last item's result, not a count of rows. A run whose final item was an
        // update returns -1 even if earlier items were inserted.
        return index;
    }
	

    /**
     * Upserts one item keyed by VALUE_NO. It inserts through the caller's db handle, which is
     * inside the caller's transaction when called from initSystemValueRecord, and delegates the
     * existing-row case to updateSystemValueRecord.
     */
    public long insertSystemValueRecord(SQLiteDatabase db,HashMap<String, String> item,SimpleDateFormat timeFormat) {

    	// Keys missing from the item give null and are stored as SQL NULL; VALUE_ORDER arrives as
    	// text and the INT column's affinity stores numeric text as an integer.
    	ContentValues cv = new ContentValues();        
        cv.put(SystemValueDownloadHelper.VALUE_NO, item.get(SystemValueDownloadHelper.VALUE_NO));
        cv.put(SystemValueDownloadHelper.VALUE_NAME, item.get(SystemValueDownloadHelper.VALUE_NAME));
        cv.put(SystemValueDownloadHelper.VALUE_TYPE, item.get(SystemValueDownloadHelper.VALUE_TYPE));
        cv.put(SystemValueDownloadHelper.PARENT_NO, item.get(SystemValueDownloadHelper.PARENT_NO));
        cv.put(SystemValueDownloadHelper.ALLY_NO, item.get(SystemValueDownloadHelper.ALLY_NO));
        cv.put(SystemValueDownloadHelper.VALUE_ORDER, item.get(SystemValueDownloadHelper.VALUE_ORDER));
        
        cv.put(SystemValueDownloadHelper.TBD1, item.get(SystemValueDownloadHelper.TBD1));
        cv.put(SystemValueDownloadHelper.TBD2, item.get(SystemValueDownloadHelper.TBD2));
        cv.put(SystemValueDownloadHelper.TBD3, item.get(SystemValueDownloadHelper.TBD3));
        cv.put(SystemValueDownloadHelper.TBD4, item.get(SystemValueDownloadHelper.TBD4));
        cv.put(SystemValueDownloadHelper.TBD5, item.get(SystemValueDownloadHelper.TBD5));
        
        cv.put(SystemValueDownloadHelper.REMARK, item.get(SystemValueDownloadHelper.REMARK));
        cv.put(SystemValueDownloadHelper.CREATOR, item.get(SystemValueDownloadHelper.CREATOR));
        cv.put(SystemValueDownloadHelper.CREATED_DATE, item.get(SystemValueDownloadHelper.CREATED_DATE));
        cv.put(SystemValueDownloadHelper.MODIFIER, item.get(SystemValueDownloadHelper.MODIFIER));
        cv.put(SystemValueDownloadHelper.LAST_UPDATED_DATE, item.get(SystemValueDownloadHelper.LAST_UPDATED_DATE));
        cv.put(SystemValueDownloadHelper.IS_ENABLE, item.get(SystemValueDownloadHelper.IS_ENABLE));
        
        long index=-1;
        String VALUE_NO = item.get(SystemValueDownloadHelper.VALUE_NO);
        // The existence probe opens its own readable handle from mDbHelper rather than using db;
        // the table has no UNIQUE constraint on VALUE_NO, so this probe is what stops duplicate
        // codes from this path.
        boolean isExist = isSystemValueExistRecord(VALUE_NO);
        if(isExist==false){
        	// SQLiteDatabase.insert returns the new rowid, or -1 on failure, without throwing.
        	index = db.insert(SystemValueDownloadHelper.T_TABLE_SYSTEM_VALUE_DOWNLOAD, null, cv);
        	Log.i("my","insertSystemValueRecord insert:"+cv.toString());
        	
        }else{
        	// The update's row count is discarded, so this path leaves index at -1.
        	updateSystemValueRecord(item);
        	
        }  
        
        return index;
    }    

    /**
     * True when at least one row has this VALUE_NO, whatever its IS_ENABLE value; disabled rows
     * therefore count as existing and get updated rather than re-inserted.
     */
    public boolean isSystemValueExistRecord(String value_no) {
        boolean ret = false;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
        	// A short projection is enough because only the row count and moveToFirst are checked,
        	// not the values.
        	String[] columns = new String[] {
                    ID,
                    VALUE_NAME,
                  VALUE_TYPE
                    
            };
        	cur = db.query(
                    T_TABLE_SYSTEM_VALUE_DOWNLOAD, columns, VALUE_NO + "=? ",
                    new String[] { value_no }, null, null, null);
        	
        	// moveToFirst after a positive count confirms that the cursor can actually position on
        	// a row before reporting true.
        	if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    ret=true;
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return ret;
    }
    
    /**
     * Returns an empty map unless exactly one enabled row has this VALUE_NO; it builds the same
     * map as getSystemValueByValueNo.
     */
    public HashMap<String, String> getSystemValueByMappingID(String mapping_id) {
    	HashMap<String, String> city = new HashMap<String, String>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
        	
        	cur = db.query(
                    T_TABLE_SYSTEM_VALUE_DOWNLOAD, columns, VALUE_NO + "=? and "+ IS_ENABLE+" ='1' ",
                    new String[] { mapping_id }, null, null, null);
        	
        	// Requiring a count of exactly 1 means that two enabled rows with the same code also
        	// give an empty map, not the first one.
        	if (cur != null && cur.getCount() == 1) {
                if (cur.moveToFirst()) {
                	// Position 1 is VALUE_NO because position 0 in columns is ID, which is never
                	// copied into the map.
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
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return city;
    }
    
    /**
     * Lists the enabled rows that match both TBD1 and VALUE_TYPE exactly, ordered by VALUE_ORDER;
     * no match gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getSystemTBD1NoValueType(String tbd1,String value_Type) {
    	ArrayList<HashMap<String, String>> list = null;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
        	
        	// VALUE_ORDER has INT affinity, so numeric values sort numerically. For example, 9
        	// comes before 10, whereas text sort would put "10" first.
        	cur = db.query(
                    T_TABLE_SYSTEM_VALUE_DOWNLOAD, columns, TBD1 + "=? and "+ VALUE_TYPE+"=? and "+IS_ENABLE+" = '1'",
                    new String[] { tbd1,value_Type }, null, null, VALUE_ORDER);
        	
        	list = new ArrayList<HashMap<String, String>>();
            // The loop starts from the cursor's initial position before the first row, so
            // moveToNext visits every row, including the first.
            while (cur != null && cur.moveToNext()) {
                // A fresh map per row; reusing one map would leave every list entry pointing at
                // the last row's values.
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
     * get the enabled system value with the given value number.
     * @param value_no
     * @return
     */
    public HashMap<String, String> getSystemValueByValueNo(String value_no) {
    	// Returns an empty map, not null, when nothing matches or when more than one enabled row
    	// shares the code, so callers must check for missing keys.
    	HashMap<String, String> city = new HashMap<String, String>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
        	
        	cur = db.query(
                    T_TABLE_SYSTEM_VALUE_DOWNLOAD, columns, VALUE_NO + "=? and "+ IS_ENABLE+" = '1'",
                    new String[] { value_no }, null, null, null);
        	
        	// Requiring a count of exactly 1 means that two enabled rows with the same code yield
        	// an empty map.
        	if (cur != null && cur.getCount() == 1) {
                if (cur.moveToFirst()) {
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
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return city;
    }
    
	/**
	 * Lists the enabled rows of one VALUE_TYPE. No ORDER BY is given, so the row order is whatever
	 * SQLite returns.
	 */
	public ArrayList<HashMap<String, String>> getSystemValueByValueType(String valueType) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			// A null or empty type skips the query; cur stays null, and the method returns an
			// empty list, logging count 0.
			if (valueType != null && !"".equals(valueType)) {
				cur = db.query(SystemValueDownloadHelper.T_TABLE_SYSTEM_VALUE_DOWNLOAD,
						columns,
						SystemValueDownloadHelper.VALUE_TYPE + " = ?  and "
								+ SystemValueDownloadHelper.IS_ENABLE + " ='1' "
				, new String[] { valueType },
						null, null,
						null);
			}
			// getCount makes the cursor run the query fully before iteration.
			Log.i("my", "count:" + (cur != null ? cur.getCount() : 0));
			// The null check here also covers the skipped-query case from the guard above.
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
     * Same filter as the single-argument version, but it sorts the result by VALUE_ORDER,
     * numerically for integer values because of the column's INT affinity.
     */
    public ArrayList<HashMap<String, String>> getSystemValueByValueType(String valueType,boolean needSort) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			if (valueType != null && !"".equals(valueType)) {
				// A null or empty valueType leaves cur null, so the loop below never runs and an
				// empty list is returned.
				cur = db.query(SystemValueDownloadHelper.T_TABLE_SYSTEM_VALUE_DOWNLOAD,
						columns,
						SystemValueDownloadHelper.VALUE_TYPE + " = ?  and "
								+ SystemValueDownloadHelper.IS_ENABLE + " ='1' "
				, new String[] { valueType },
						null, null,
						SystemValueDownloadHelper.VALUE_ORDER);
			}
			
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
	 * 更新系统值记录
	 * @return
	 */
	public long updateSystemValueRecord(HashMap<String, String> item) {

		Log.i("my","updateSystemValueRecord"+ item.toString());

		// The update is issued through a handle fetched from mDbHelper, not through the db that
		// insertSystemValueRecord received.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// Every column is overwritten, so a key missing from item clears that column to NULL
		// instead of keeping the stored value.
		ContentValues cv = new ContentValues();
		cv.put(SystemValueDownloadHelper.VALUE_NO, item.get(SystemValueDownloadHelper.VALUE_NO));
		cv.put(SystemValueDownloadHelper.VALUE_NAME, item.get(SystemValueDownloadHelper.VALUE_NAME));
		cv.put(SystemValueDownloadHelper.VALUE_TYPE, item.get(SystemValueDownloadHelper.VALUE_TYPE));
		cv.put(SystemValueDownloadHelper.PARENT_NO, item.get(SystemValueDownloadHelper.PARENT_NO));
		cv.put(SystemValueDownloadHelper.ALLY_NO, item.get(SystemValueDownloadHelper.ALLY_NO));
		cv.put(SystemValueDownloadHelper.VALUE_ORDER, item.get(SystemValueDownloadHelper.VALUE_ORDER));
		
		cv.put(SystemValueDownloadHelper.TBD1, item.get(SystemValueDownloadHelper.TBD1));
		cv.put(SystemValueDownloadHelper.TBD2, item.get(SystemValueDownloadHelper.TBD2));
		cv.put(SystemValueDownloadHelper.TBD3, item.get(SystemValueDownloadHelper.TBD3));
		cv.put(SystemValueDownloadHelper.TBD4, item.get(SystemValueDownloadHelper.TBD4));
		cv.put(SystemValueDownloadHelper.TBD5, item.get(SystemValueDownloadHelper.TBD5));
		
		cv.put(SystemValueDownloadHelper.REMARK, item.get(SystemValueDownloadHelper.REMARK));
		cv.put(SystemValueDownloadHelper.CREATOR, item.get(SystemValueDownloadHelper.CREATOR));
		cv.put(SystemValueDownloadHelper.CREATED_DATE, item.get(SystemValueDownloadHelper.CREATED_DATE));
		cv.put(SystemValueDownloadHelper.MODIFIER, item.get(SystemValueDownloadHelper.MODIFIER));
		cv.put(SystemValueDownloadHelper.LAST_UPDATED_DATE, item.get(SystemValueDownloadHelper.LAST_UPDATED_DATE));
		cv.put(SystemValueDownloadHelper.IS_ENABLE, item.get(SystemValueDownloadHelper.IS_ENABLE));
		
		// Matches on VALUE_NO alone, so every row sharing that code is rewritten; the return value
		// is the number of rows changed, and 0 means no row matched.
		int index_int = db.update(SystemValueDownloadHelper.T_TABLE_SYSTEM_VALUE_DOWNLOAD, cv, SystemValueDownloadHelper.VALUE_NO + " = ? ", new String[]{item.get(SystemValueDownloadHelper.VALUE_NO)});
		
        
        Log.i("my", "update:" + index_int);
        return index_int;
    }
    
	/**
	 * True when the table has no rows at all, enabled or not; it gives the same answer as
	 * isTableEmpty.
	 */
	public boolean isFirstDownLoadSystemValue() {
        boolean ret = true;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] columns = new String[]{
                    ID,
                    VALUE_TYPE

            };
            // A null selection reads the whole table, but only whether a first row exists matters.
            cur = db.query(
                    T_TABLE_SYSTEM_VALUE_DOWNLOAD, columns, null,
                    null, null, null, null);

            if (cur != null) {
                // A fresh cursor sits before the first row, so moveToFirst succeeds exactly when
                // the result has at least one row.
                if (cur.moveToFirst()) {
                    ret = false;
                }
            }
           
            
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return ret;
    }	
    
	/**
	 * 判断表是否有值 true 空
	 * @return
	 */
	public boolean isTableEmpty(){
		// Starts as empty; only finding a row flips it to false.
		boolean ret = true;
		
		final SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
            String[] columns = new String[] {
                    ID,
                    VALUE_NO
                    
            };
            // where = 1 = 1，查询表中所有数据
            cur = db.query(
            		T_TABLE_SYSTEM_VALUE_DOWNLOAD, columns, " 1 = 1 ",
                    null, null, null, null);
             // 如果有数据，表不为空
            if (cur != null) {
                // On a new cursor, moveToNext behaves like moveToFirst: it succeeds only when at
                // least one row exists.
                if (cur.moveToNext()) {
                    ret = false;
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
		
		return ret;
	}
    
	/**
	 * Closes the helper's open databases and logs any exception instead of throwing. Other methods
	 * here reopen handles through getReadableDatabase or getWritableDatabase on their next call.
	 */
	public void close() {
        try {
			mDbHelper.close();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}

}
