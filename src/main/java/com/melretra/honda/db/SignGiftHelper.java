/*
 * Keeps sign-gift records in a SQLite table reached through the application's shared SQLiteHelper,
 * and reads them back as string maps keyed by column-name constants. A bulk load goes through
 * initSignGiftRecord, which runs inside one transaction and calls insertSignGiftRecord for each
 * item. That method checks isSignExistRecord and then either inserts or calls
 * updateSignGiftRecord, keyed on VALUE_NO. After the rows are written, the load time is stored in
 * DfnappConfig under SIGN_GIFT_LAST_UPDATED_DATE. The lookup methods return only rows whose
 * IS_ENABLE is '1', and isFirstDownLoadCars and isTableEmpty report whether any data is present.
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

public class SignGiftHelper {

    private static final String TAG = SignGiftHelper.class.getSimpleName();

    /**
     * The application context must be a BaseApplication, otherwise the cast throws
     * ClassCastException; every query and write in this class uses the helper obtained here.
     */
    public SignGiftHelper(Context context) {
        mContext = context;
        mDbHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
    }

    private Context mContext;

    private final SQLiteHelper mDbHelper;
    /**
     * Only used to build the SimpleDateFormat passed into insertSignGiftRecord during a bulk load.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

    public static final String T_TABLE_SIGN_GIFT = "T_TABLE_SIGN_GIFT";
    public static final String ID = "ID";
    public static final String VALUE_NO = "VALUE_NO";
    public static final String VALUE_NAME = "VALUE_NAME";
    public static final String VALUE_TYPE = "VALUE_TYPE";
    public static final String PARENT_NO = "PARENT_NO";
    public static final String ALLY_NO = "ALLY_NO";
    public static final String VALUE_ORDER = "VALUE_ORDER";
    public static final String TBD1 = "TBD1";
    public static final String TBD2 = "TBD2";
    public static final String TBD3 = "TBD3";
    public static final String TBD4 = "TBD4";
    public static final String TBD5 = "TBD5";
    public static final String REMARK = "REMARK";
    public static final String CREATOR = "CREATOR";
    public static final String CREATED_DATE = "CREATED_DATE";
    public static final String MODIFIER = "MODIFIER";
    public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
    public static final String IS_ENABLE = "IS_ENABLE";
    public static final String SIGN_GIFT_LAST_UPDATED_DATE = "SIGN_GIFT_LAST_UPDATED_DATE";

    /**
     * Column lengths are not enforced by SQLite, so VARCHAR(10) values longer than ten characters
     * are still stored; LAST_UPDATED_DATE is the only column declared TIMESTAMP, yet it is written
     * from the item's string like the rest.
     */
    public static final String SQL_CREATE_SCRIPT = "CREATE TABLE [" + T_TABLE_SIGN_GIFT + "] ("
            + "[" + ID + "] INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "[" + VALUE_NO + "] VARCHAR(50),"
            + "[" + VALUE_NAME + "] VARCHAR(50),"
            + "[" + VALUE_TYPE + "] VARCHAR(50),"
            + "[" + PARENT_NO + "] VARCHAR(10),"
            + "[" + ALLY_NO + "] VARCHAR(10),"
            + "[" + VALUE_ORDER + "] VARCHAR(10),"
            + "[" + TBD1 + "] VARCHAR(10),"
            + "[" + TBD2 + "] VARCHAR(50),"
            + "[" + TBD3 + "] VARCHAR(50),"
            + "[" + TBD4 + "] VARCHAR(50),"
            + "[" + TBD5 + "] VARCHAR(50),"
            + "[" + REMARK + "] VARCHAR(50),"
            + "[" + CREATOR + "] VARCHAR(50),"
            + "[" + CREATED_DATE + "] VARCHAR(50),"
            + "[" + MODIFIER + "] VARCHAR(50),"
            + "[" + LAST_UPDATED_DATE + "] TIMESTAMP,"
            + "[" + IS_ENABLE + "] VARCHAR(10) )";

    /**
     * IF EXISTS keeps the drop from failing when the table has never been created.
     */
    public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [" + T_TABLE_SIGN_GIFT + "]";

    private static final String VALUE_TYPE_SIGN = "签到有礼";
    /**
     * The order of this array fixes the cursor indexes in the getSign methods: ID is index 0 and
     * is never copied out, so VALUE_NO is read at 1 and IS_ENABLE at 17, for 18 entries in all.
     */
    String[] columns = {ID, VALUE_NO, VALUE_NAME, VALUE_TYPE, PARENT_NO, ALLY_NO, VALUE_ORDER,
            TBD1, TBD2, TBD3, TBD4,TBD5, REMARK, CREATOR, CREATED_DATE, MODIFIER, LAST_UPDATED_DATE, IS_ENABLE};

    /**
     * Returns the result of the last item only: the row id if it was inserted, or -1 if it was an
     * update. An empty list also returns -1 but still records the load time.
     */
    public long initSignGiftRecord(ArrayList<HashMap<String, String>> fours_list) {

            SQLiteDatabase db = mDbHelper.getWritableDatabase();
                long count = -1;
        db.beginTransaction();
        try {
            for (HashMap<String, String> item : fours_list) {
                // A new formatter is made for each item, so no SimpleDateFormat instance is shared
                // between calls.
                count = insertSignGiftRecord(db, item, new SimpleDateFormat(TIME_FORMAT));
            }

            // The config timestamp is written before setTransactionSuccessful, so an exception
            // while saving it rolls back every row inserted above.
            DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
            Properties dfnapp_download_properties = new Properties();
            dfnapp_download_properties.setProperty(SIGN_GIFT_LAST_UPDATED_DATE, StringUtils.dateToString(new Date()));
            dfnappConfig.set(dfnapp_download_properties);

            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Performs an upsert on VALUE_NO: every expected key is copied from the map, and a missing key
     * puts null into that column.
     */
    public long insertSignGiftRecord(SQLiteDatabase db, HashMap<String, String> item,
            SimpleDateFormat timeFormat) {

        ContentValues cv = new ContentValues();
        cv.put(VALUE_NO, item.get("VALUE_NO"));
        cv.put(VALUE_NAME, item.get("VALUE_NAME"));
        cv.put(VALUE_TYPE, item.get("VALUE_TYPE"));
        cv.put(PARENT_NO, item.get("PARENT_NO"));
        cv.put(ALLY_NO, item.get("ALLY_NO"));
        cv.put(VALUE_ORDER, item.get("VALUE_ORDER"));
        cv.put(TBD1, item.get("TBD1"));
        cv.put(TBD2, item.get("TBD2"));
        cv.put(TBD3, item.get("TBD3"));
        cv.put(TBD4, item.get("TBD4"));
        cv.put(TBD5, item.get("TBD5"));
        cv.put(REMARK, item.get("REMARK"));
        cv.put(CREATOR, item.get("CREATOR"));
        cv.put(CREATED_DATE, item.get("CREATED_DATE"));
        cv.put(MODIFIER, item.get("MODIFIER"));
        cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE"));
        cv.put(IS_ENABLE, item.get("IS_ENABLE"));

        long rowId = -1;
        // This runs a separate query for each item. Duplicate VALUE_NO values in one list end up
        // as an insert and then an update. If the table already holds two rows with that VALUE_NO,
        // the check returns false and a further row is inserted.
        if (!isSignExistRecord(item.get("VALUE_NO"))) {
            rowId = db.insert(T_TABLE_SIGN_GIFT, null, cv);
        } else {

            // The update count is discarded, so an updated item returns -1, the same value as a
            // failed insert.
            updateSignGiftRecord(item);
        }

        return rowId;
    }

    /**
     * True only when exactly one row matches; zero or several matches both give false. The
     * argument is compared with the VALUE_NO column.
     */
    public boolean isSignExistRecord(String value_no) {
        boolean result = false;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {

            // This local array hides the class field; the query only checks whether a row exists,
            // so a few columns are enough.
            String[] columns = {ID, VALUE_NAME, VALUE_TYPE};
            cur = db.query(T_TABLE_SIGN_GIFT, columns, VALUE_NO + "=? ",
                    new String[] {value_no},
                    null, null, null);
            if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
                result = true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;

    }
    /**
     * Returns an empty map when no enabled row has this VALUE_NO or when several do, because the
     * getCount check requires exactly one match.
     */
    public HashMap<String, String> getSignByMappingID(String mapping_id) {
        HashMap<String, String> city = new HashMap<String, String>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = db.query(T_TABLE_SIGN_GIFT,
                    columns, VALUE_NO + "=? and " + IS_ENABLE + " ='1' ",
                    new String[] {mapping_id}, null, null, null);
            if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {


                // Indexes are one higher than the matching position in the map because ID sits at
                // index 0; for example, index 16 holds LAST_UPDATED_DATE.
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
            if (cur != null)
                cur.close();
        }
        return city;
    }
    /**
     * Runs the same query and mapping as getSignByMappingID, so it also returns an empty map on
     * zero or several matches.
     */
    public HashMap<String, String> getSignByValueNo(String value_no) {
        HashMap<String, String> city = new HashMap<String, String>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = db.query(T_TABLE_SIGN_GIFT,
                    columns, VALUE_NO + "=? and " + IS_ENABLE + "= '1'",
                    new String[]{value_no}, null, null, null);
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
            if (cur != null)
                cur.close();
        }
        return city;
    }

    /**
     * A null or empty argument, compared case-insensitively with "", returns every enabled row.
     * Any other text is matched as a substring of VALUE_NAME.
     */
    public ArrayList<HashMap<String, String>> getSignByKeyValue(String keyvalue) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            if (keyvalue == null ||  "".equalsIgnoreCase(keyvalue)) {
                cur = db.query(T_TABLE_SIGN_GIFT,
                        columns, IS_ENABLE + " ='1' ",
                        null, null, null, null);
            } else {
                cur = db.query(T_TABLE_SIGN_GIFT,
                        columns, VALUE_NAME + " like ?  and " + IS_ENABLE + " ='1' ",
                        new String[]{"%" + keyvalue + "%"}
                        , null, null, null);
            }

            // Each row gets its own map, with the same index layout as the single-row lookups; the
            // result is empty when no enabled row matches.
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
            if (cur != null)
                cur.close();
        }
        return list;
    }

    /**
     * Every row with the item's VALUE_NO is overwritten, and all listed columns are replaced,
     * including VALUE_NO itself. The method returns the number of rows changed.
     */
    public long updateSignGiftRecord(
            HashMap<String, String> item) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(VALUE_NO, item.get("VALUE_NO"));
        cv.put(VALUE_NAME, item.get("VALUE_NAME"));
        cv.put(VALUE_TYPE, item.get("VALUE_TYPE"));
        cv.put(PARENT_NO, item.get("PARENT_NO"));
        cv.put(ALLY_NO, item.get("ALLY_NO"));
        cv.put(VALUE_ORDER, item.get("VALUE_ORDER"));
        cv.put(TBD1, item.get("TBD1"));
        cv.put(TBD2, item.get("TBD2"));
        cv.put(TBD3, item.get("TBD3"));
        cv.put(TBD4, item.get("TBD4"));
        cv.put(TBD5, item.get("TBD5"));
        cv.put(REMARK, item.get("REMARK"));
        cv.put(CREATOR, item.get("CREATOR"));
        cv.put(CREATED_DATE, item.get("CREATED_DATE"));
        cv.put(MODIFIER, item.get("MODIFIER"));
        cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE"));
        cv.put(IS_ENABLE, item.get("IS_ENABLE"));

        return db.update(T_TABLE_SIGN_GIFT, cv,
                VALUE_NO + " = ? ", new String[] {item.get("VALUE_NO")});
    }

    /**
     * Returns true while no row has VALUE_TYPE equal to VALUE_TYPE_SIGN, even if rows of other
     * types exist; IS_ENABLE is not checked.
     */
    public boolean isFirstDownLoadCars() {
        boolean result = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] columns = {ID, VALUE_TYPE};
            cur = db.query(T_TABLE_SIGN_GIFT, columns,
                    VALUE_TYPE + " = ? ", new String[]{VALUE_TYPE_SIGN},
                    null, null, null);
            // A single matching row is enough to clear the flag, so the query result is not
            // counted.
            if (cur != null && cur.moveToFirst()) {
                result = false;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }
    /**
     * The condition 1 = 1 matches every row, so the result is false as soon as any row exists,
     * enabled or not.
     */
    public boolean isTableEmpty() {
        boolean result = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] columns = {ID, VALUE_TYPE};
            cur = db.query(T_TABLE_SIGN_GIFT, columns,
                    " 1 = 1 ", null,
                    null, null, null);
            // A fresh cursor is positioned before the first row, so moveToNext here lands on the
            // first row if there is one.
            if (cur != null && cur.moveToNext()) {
                result = false;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }

    /**
     * Closes the helper taken from the application, not a connection owned by this instance. Any
     * exception is logged and not rethrown.
     */
    public void close() {
        try {
            mDbHelper.close();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

}
