/*
 * Keeps a local SQLite copy of downloadable file records, one row per DATUM_NO, and remembers when
 * the last batch was synced. Batches of string maps go through initFileInfoRecord, which upserts
 * each one inside a single transaction, then saves the first SYSDATETIME seen as a config
 * property. The query methods turn rows back into maps with the same keys as the column names.
 * They read cells by position, so they rely on the order of the columns array. All methods share
 * one SQLiteHelper taken from the application singleton.
 */
package com.melretra.honda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.szlanyou.common.log.Logger;
import com.szlanyou.common.sql.SQLiteHelper;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.utils.DfnappConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class FileInfoDownloadHelper {
    private static final String TAG = FileInfoDownloadHelper.class.getSimpleName();
    /**
     * Taken from the application singleton instead of being built here, so every instance works on
     * the same database helper.
     */
    private final SQLiteHelper mDbHelper;
    private Context mContext;

    public static final String T_TABLE_FILE_INFO_DOWNLOAD = "T_TABLE_FILE_INFO_DOWNLOAD";
    public static final String ID = "ID";
    public static final String DATUM_NO = "DATUM_NO";
    public static final String DATUM_SORT = "DATUM_SORT";
    public static final String DATUM_TYPE = "DATUM_TYPE";
    public static final String CAR_SERIES_NO = "CAR_SERIES_NO";
    public static final String DATUM_NAME = "DATUM_NAME";
    public static final String DATUM_PRICE = "DATUM_PRICE";
    public static final String DISCOUNT_PRICE = "DISCOUNT_PRICE";
    public static final String DATUM_SYNOPSIS = "DATUM_SYNOPSIS";
    public static final String DATUM_LENGTH = "DATUM_LENGTH";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String DATUM_VIDEO = "DATUM_VIDEO";
    public static final String DATUM_SIZE = "DATUM_SIZE";
    public static final String REMARK = "REMARK";
    public static final String CREATOR = "CREATOR";
    public static final String CREATED_DATE = "CREATED_DATE";
    public static final String MODIFIER = "MODIFIER";
    public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
    public static final String IS_ENABLE = "IS_ENABLE";
    public static final String DOWNLOADID = "DOWNLOADID";

    /**
     * Order matters: the read methods take cursor index 1 as DATUM_NO through index 19 as
     * DOWNLOADID. Index 0 (ID) is never copied out. Reordering or inserting a column here shifts
     * every getString index below.
     */
    String[] columns = new String[] { ID, DATUM_NO, DATUM_SORT, DATUM_TYPE, CAR_SERIES_NO, DATUM_NAME, DATUM_PRICE, DISCOUNT_PRICE, DATUM_SYNOPSIS, DATUM_LENGTH, IMAGE_URL, DATUM_VIDEO, DATUM_SIZE, REMARK, CREATOR, CREATED_DATE,
            MODIFIER, LAST_UPDATED_DATE, IS_ENABLE, DOWNLOADID };

    public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [T_TABLE_FILE_INFO_DOWNLOAD]";

    /**
     * Apart from the autoincrement ID and the TIMESTAMP LAST_UPDATED_DATE, every column is
     * declared VARCHAR and so has text affinity. SQLite does not enforce the VARCHAR lengths.
     */
    public static final String SQL_CREATE_SCRIPT = new StringBuilder().append("CREATE TABLE [T_TABLE_FILE_INFO_DOWNLOAD] (").append("[ID] INTEGER PRIMARY KEY AUTOINCREMENT,").append("[DATUM_NO] VARCHAR(50),").append("[DATUM_SORT] VARCHAR(50),")
            .append("[DATUM_TYPE] VARCHAR(50),").append("[CAR_SERIES_NO] VARCHAR(10),").append("[DATUM_NAME] VARCHAR(10),").append("[DATUM_PRICE] VARCHAR(10),").append("[DISCOUNT_PRICE] VARCHAR(10),")
            .append("[DATUM_SYNOPSIS] VARCHAR(10),").append("[DATUM_LENGTH] VARCHAR(50),").append("[IMAGE_URL] VARCHAR(10),").append("[DATUM_VIDEO] VARCHAR(50),").append("[DATUM_SIZE] VARCHAR(50),")
            .append("[REMARK] VARCHAR(50),").append("[CREATOR] VARCHAR(50),").append("[CREATED_DATE] VARCHAR(50),").append("[MODIFIER] VARCHAR(50),").append("[LAST_UPDATED_DATE] TIMESTAMP,").append("[IS_ENABLE] VARCHAR(10),")
            .append("[DOWNLOADID] VARCHAR(10) ").append(")").toString();

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";
    /**
     * Property key under which initFileInfoRecord stores the SYSDATETIME of the most recent batch.
     */
    public static final String FILE_INFO_LAST_UPDATED_DATE = "FILE_INFO_LAST_UPDATED_DATE";

    /**
     * The context is kept only so that initFileInfoRecord can reach the app config.
     */
    public FileInfoDownloadHelper(final Context context) {
        this.mContext = context;
        mDbHelper = DfnApplication.getInstance().getSQLiteHelper();
    }

    /**
     * Returns the result of the last item's upsert: a row id if that item was inserted, or an
     * affected-row count if it was updated. An empty list returns -1 and stores an empty sync
     * time.
     */
    public long initFileInfoRecord(ArrayList<HashMap<String, String>> fours_list) {
        long rid = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The insert path writes through this db handle, so all inserts commit or roll back
        // together. If any item throws, setTransactionSuccessful is never reached and
        // endTransaction rolls the batch back.
        db.beginTransaction();
        try {
            String SYSDATETIME = "";
            for (HashMap<String, String> item : fours_list) {
                // A new formatter is built for every item and handed to insertFileInfoRecord.
                rid = insertFileInfoRecord(db, item, new SimpleDateFormat(TIME_FORMAT));
                // Only the first non-empty SYSDATETIME is kept. For items with values "", "A",
                // "B", the saved value is "A".
                if (TextUtils.isEmpty(SYSDATETIME)) {
                    SYSDATETIME = item.get("SYSDATETIME") == null ? "" : item.get("SYSDATETIME");
                }
            }
            DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
            Properties dfnapp_download_properties = new Properties();
            dfnapp_download_properties.setProperty(FILE_INFO_LAST_UPDATED_DATE, SYSDATETIME);
            dfnappConfig.set(dfnapp_download_properties);
            // Marked successful only after the config write, so a failure while saving the
            // property also rolls back the database rows.
            db.setTransactionSuccessful();
            return rid;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Acts as an upsert keyed on DATUM_NO. Every key used with toString() below must be present,
     * or a NullPointerException aborts the caller's transaction. DOWNLOADID alone may be missing
     * or null.
     */
    public long insertFileInfoRecord(SQLiteDatabase db, HashMap<String, String> item, SimpleDateFormat timeFormat) {
        long rid = -1;
        ContentValues cv = new ContentValues();
        // DISCOUNT_PRICE is never put, so an inserted row leaves that column null.
        cv.put(DATUM_NO, item.get("DATUM_NO").toString());
        cv.put(DATUM_SORT, item.get("DATUM_SORT").toString());
        cv.put(DATUM_TYPE, item.get("DATUM_TYPE").toString());
        cv.put(CAR_SERIES_NO, item.get("CAR_SERIES_NO").toString());
        cv.put(DATUM_NAME, item.get("DATUM_NAME").toString());
        cv.put(DATUM_PRICE, item.get("DATUM_PRICE").toString());
        cv.put(DATUM_SYNOPSIS, item.get("DATUM_SYNOPSIS").toString());
        cv.put(DATUM_LENGTH, item.get("DATUM_LENGTH").toString());
        cv.put(IMAGE_URL, item.get("IMAGE_URL").toString());
        cv.put(DATUM_VIDEO, item.get("DATUM_VIDEO").toString());
        cv.put(DATUM_SIZE, item.get("DATUM_SIZE").toString());
        cv.put(REMARK, item.get("REMARK").toString());
        cv.put(CREATOR, item.get("CREATOR").toString());
        cv.put(CREATED_DATE, item.get("CREATED_DATE").toString());
        cv.put(MODIFIER, item.get("MODIFIER").toString());
        cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE").toString());
        cv.put(IS_ENABLE, (item.get("IS_ENABLE").toString()));
        cv.put(DOWNLOADID, item.get("DOWNLOADID"));
        // The existence check opens its own readable handle instead of using db. db.insert returns
        // the new row id, or -1 if the insert fails.
        if (!isFileInfoExistRecord(item.get("DATUM_NO").toString()))
            rid = db.insert(T_TABLE_FILE_INFO_DOWNLOAD, null, cv);
        else {
            // The update path also ignores db and opens its own handle. The value returned here is
            // the number of rows changed, not a row id.
            rid = updateFileInfoRecord(item);
        }
        return rid;
    }

    /**
     * True only when exactly one row has this DATUM_NO. Zero rows or two or more rows both give
     * false, and in that case insertFileInfoRecord inserts another row.
     */
    public boolean isFileInfoExistRecord(String DATUM_NO) {
        boolean exists = false;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] columns = new String[] { ID, FileInfoDownloadHelper.DATUM_NO };
            cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, "DATUM_NO = ? ", new String[] { DATUM_NO }, null, null, null);
            // getCount() forces the whole result to be counted before moveToFirst positions the
            // cursor.
            if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
                exists = true;
            }
            return exists;
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Looks up one enabled record by DATUM_NO. It returns an empty map, never null, when there is
     * no match, when the row is disabled, or when several rows share the DATUM_NO.
     */
    public HashMap<String, String> getFileInfoByMappingID(String mapping_id) {
        HashMap<String, String> city = new HashMap<String, String>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            // IS_ENABLE is compared with the text '1', so only rows holding exactly that string
            // are returned.
            cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, DATUM_NO + "=? and " + IS_ENABLE + " ='1' ", new String[] { mapping_id }, null, null, null);
            if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
                // Indexes follow the columns field. Index 0 is ID and is left out, so map keys
                // match the stored column names.
                city.put("DATUM_NO", cur.getString(1));
                city.put("DATUM_SORT", cur.getString(2));
                city.put("DATUM_TYPE", cur.getString(3));
                city.put("CAR_SERIES_NO", cur.getString(4));
                city.put("DATUM_NAME", cur.getString(5));
                city.put("DATUM_PRICE", cur.getString(6));
                city.put("DISCOUNT_PRICE", cur.getString(7));
                city.put("DATUM_SYNOPSIS", cur.getString(8));
                city.put("DATUM_LENGTH", cur.getString(9));
                city.put("IMAGE_URL", cur.getString(10));
                city.put("DATUM_VIDEO", cur.getString(11));
                city.put("DATUM_SIZE", cur.getString(12));
                city.put("REMARK", cur.getString(13));
                city.put("CREATOR", cur.getString(14));
                city.put("CREATED_DATE", cur.getString(15));
                city.put("MODIFIER", cur.getString(16));
                city.put("LAST_UPDATED_DATE", cur.getString(17));
                city.put("IS_ENABLE", cur.getString(18));
                city.put("DOWNLOADID", cur.getString(19));
            }
            return city;
        } finally {
            if (cur != null)
                cur.close();
        }

    }

    /**
     * Returns enabled records that match datum_sort plus whichever other filters are given.
     * Filters are not independent: they form a cascade decided by which arguments are empty. If
     * nothing matches, the result is an empty list.
     */
    public ArrayList<HashMap<String, String>> getFileInfo(String datum_sort, String datum_type, String car_series_no, String datum_length) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            // Cascade by example: with length and type empty, series "S" filters by sort and
            // series; with type "T" set but length empty, sort, type and series are all filtered.
            // In that case an empty series still binds "" and matches only rows whose series is
            // the empty string.
            if (TextUtils.isEmpty(datum_length)) {
                if (TextUtils.isEmpty(datum_type)) {
                    if (TextUtils.isEmpty(car_series_no)) {
                        cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, DATUM_SORT + " =? and " + IS_ENABLE + " = 1", new String[] { datum_sort }, null, null, null);
                    } else {
                        cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, DATUM_SORT + " =? and " + CAR_SERIES_NO + " = ? and " + IS_ENABLE + " = 1", new String[] { datum_sort, car_series_no }, null, null, null);

                    }
                } else {
                    // The integer literal 1 is compared against a text-affinity column, so SQLite
                    // converts it to text. Rows holding '1' match here, as they do in
                    // getFileInfoByMappingID.
                    cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, DATUM_SORT + " =? and " + DATUM_TYPE + " = ? and " + CAR_SERIES_NO + " = ? and " + IS_ENABLE + " = 1", new String[] { datum_sort, datum_type,
                            car_series_no }, null, null, null);

                }

            } else {

                // A non-empty datum_length makes all four filters apply, whatever the other
                // arguments hold.
                cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, DATUM_SORT + " =? and " + DATUM_TYPE + " = ? and " + CAR_SERIES_NO + " = ? and " + DATUM_LENGTH + " = ? and " + IS_ENABLE + " = 1", new String[] {
                        datum_sort, datum_type, car_series_no, datum_length }, null, null, null);
            }
            // Each row becomes a new map, so callers may change entries without affecting other
            // rows.
            while (cur != null && cur.moveToNext()) {
                HashMap<String, String> city = new HashMap<String, String>();
                city.put("DATUM_NO", cur.getString(1));
                city.put("DATUM_SORT", cur.getString(2));
                city.put("DATUM_TYPE", cur.getString(3));
                city.put("CAR_SERIES_NO", cur.getString(4));
                city.put("DATUM_NAME", cur.getString(5));
                city.put("DATUM_PRICE", cur.getString(6));
                city.put("DISCOUNT_PRICE", cur.getString(7));
                city.put("DATUM_SYNOPSIS", cur.getString(8));
                city.put("DATUM_LENGTH", cur.getString(9));
                city.put("IMAGE_URL", cur.getString(10));
                city.put("DATUM_VIDEO", cur.getString(11));
                city.put("DATUM_SIZE", cur.getString(12));
                city.put("REMARK", cur.getString(13));
                city.put("CREATOR", cur.getString(14));
                city.put("CREATED_DATE", cur.getString(15));
                city.put("MODIFIER", cur.getString(16));
                city.put("LAST_UPDATED_DATE", cur.getString(17));
                city.put("IS_ENABLE", cur.getString(18));
                city.put("DOWNLOADID", cur.getString(19));
                list.add(city);
            }
            return list;
        } finally {
            if (cur != null)
                cur.close();
        }

    }

    /**
     * Overwrites every row with this DATUM_NO and returns how many rows changed, which is 0 if
     * none exist. DATUM_NO, DATUM_SORT and DATUM_TYPE are put without toString(), so null is
     * allowed there. The remaining keys must be present. DISCOUNT_PRICE is not touched.
     */
    public long updateFileInfoRecord(HashMap<String, String> item) {
        Log.i("my", "updateFileInfoRecord:" + item.toString());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DATUM_NO, item.get("DATUM_NO"));
        cv.put(DATUM_SORT, item.get("DATUM_SORT"));
        cv.put(DATUM_TYPE, item.get("DATUM_TYPE"));
        cv.put(CAR_SERIES_NO, item.get("CAR_SERIES_NO").toString());
        cv.put(DATUM_NAME, item.get("DATUM_NAME").toString());
        cv.put(DATUM_PRICE, item.get("DATUM_PRICE").toString());
        cv.put(DATUM_SYNOPSIS, item.get("DATUM_SYNOPSIS").toString());
        cv.put(DATUM_LENGTH, item.get("DATUM_LENGTH").toString());
        cv.put(IMAGE_URL, item.get("IMAGE_URL").toString());
        cv.put(DATUM_VIDEO, item.get("DATUM_VIDEO").toString());
        cv.put(DATUM_SIZE, item.get("DATUM_SIZE").toString());
        cv.put(REMARK, item.get("REMARK").toString());
        cv.put(CREATOR, item.get("CREATOR").toString());
        cv.put(CREATED_DATE, item.get("CREATED_DATE").toString());
        cv.put(MODIFIER, item.get("MODIFIER").toString());
        cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE").toString());
        cv.put(IS_ENABLE, item.get("IS_ENABLE").toString());
        // keep the stored download id when the incoming record has none
        String downloadId = item.get("DOWNLOADID");
        if (downloadId != null) {
            cv.put(DOWNLOADID, downloadId);
        }
        // DATUM_NO is both a SET value and the key, so for any row that matches it is written back
        // unchanged.
        return db.update(T_TABLE_FILE_INFO_DOWNLOAD, cv, "DATUM_NO = ? ", new String[] { item.get("DATUM_NO").toString() });
    }
    /**
     * Returns true when the table holds no rows, meaning no batch has been stored yet. It selects
     * every row just to test whether one exists.
     */
    public boolean isFirstDownLoad() {
        boolean exists = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] columns = new String[] { ID, DATUM_NO };
            cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, null, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                exists = false;
            }
            return exists;
        } finally {
            if (cur != null)
                cur.close();
        }
    }
    /**
     * Gives the same answer as isFirstDownLoad. The " 1 = 1 " clause matches every row, and
     * moveToNext on a fresh cursor behaves like moveToFirst.
     */
    public boolean isTableEmpty() {
        boolean exists = true;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] columns = new String[] { ID, DATUM_NO };
            cur = db.query(T_TABLE_FILE_INFO_DOWNLOAD, columns, " 1 = 1 ", null, null, null, null);
            if (cur != null && cur.moveToNext()) {
                exists = false;
            }
            return exists;
        } finally {
            if (cur != null)
                cur.close();
        }
    }
    /**
     * Closes the helper shared through the application singleton. Any exception is logged and
     * swallowed so callers can close without a try block.
     */
    public void close() {
        try {
            mDbHelper.close();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }
}
