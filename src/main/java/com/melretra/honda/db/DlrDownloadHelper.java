/*
 * Keeps a local SQLite table of dealer shop records keyed by shop number, filled from server
 * result lists and read back as lists of string maps. initDlrRecord writes a batch in one
 * transaction and passes each map to insertCityRecord. That method inserts a new shop or rewrites
 * an existing one through updateDlrRecord, and keeps the saved favorite dealer in step with the
 * incoming data; afterwards the batch's SYSDATETIME is stored as the last update time. The query
 * methods return only rows whose IS_ENABLE is '1' and read cursor columns by position, so they
 * depend on the column order that SQL_CREATE_SCRIPT and the columns array share.
 */
package com.melretra.honda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.szlanyou.common.log.Logger;
import com.szlanyou.common.sql.SQLiteHelper;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.DfnappConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class DlrDownloadHelper {

    /**
     * Taken from the application instance at construction; every method opens its database through
     * it, and close() closes it.
     */
    private final SQLiteHelper mDbHelper;
    private static final String TAG = DlrDownloadHelper.class.getSimpleName();

    /**
     * Each constant names a table column and is also the key used in the maps passed in and
     * returned, so one name serves both the SQL and the map lookups.
     */
    public static final String ID = "ID";
    public static final String ESP_SHOP_NO = "ESP_SHOP_NO";
    public static final String ESP_SHOP_NAME = "ESP_SHOP_NAME";
    public static final String CITY_CODE = "CITY_CODE";
    public static final String CREATED_DATE = "CREATED_DATE";
    public static final String CREATOR = "CREATOR";
    public static final String IS_ENABLE = "IS_ENABLE";
    public static final String MODIFIER = "MODIFIER";
    public static final String LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
    public static final String REMARK = "REMARK";
    public static final String HELP_PHONE = "HELP_PHONE";
    public static final String SALE_PHONE = "SALE_PHONE";
    public static final String SERV_PHONE = "SERV_PHONE";
    public static final String ESP_SHOP_ADDR = "ESP_SHOP_ADDR";
    public static final String LNG = "LNG";
    public static final String LAT = "LAT";
    public static final String ESP_SHOP_DESR = "ESP_SHOP_DESR";

    public static final String PIC = "PIC";
    /**
     * 最后一次更新经销商信息时间
     */
    public static final String DLR_LAST_UPDATED_DATE = "DLR_LAST_UPDATED_DATE";

    public static final String T_TABLE_ALL_DLR_DOWNLOAD = "T_TABLE_ALL_DLR_DOWNLOAD";

    /**
     * ESP_SHOP_NO has no UNIQUE constraint, so one row per shop number depends only on the
     * existence check in insertCityRecord. The column order here matches the columns array, which
     * lets select * in getDlrByCityCode use the same cursor positions 1 to 17 as the other
     * queries.
     */
    public static final String SQL_CREATE_SCRIPT = "CREATE TABLE [T_TABLE_ALL_DLR_DOWNLOAD] (" +
            "[ID] INTEGER PRIMARY KEY AUTOINCREMENT," +
            "[ESP_SHOP_NO] VARCHAR(50)," +
            "[ESP_SHOP_NAME] VARCHAR(50)," +
            "[CITY_CODE] VARCHAR(50)," +
            "[HELP_PHONE] VARCHAR(10)," +
            "[SALE_PHONE] VARCHAR(10)," +
            "[SERV_PHONE] VARCHAR(10)," +
            "[ESP_SHOP_ADDR] VARCHAR(10)," +
            "[LNG] VARCHAR(50)," +
            "[LAT] VARCHAR(50)," +
            "[ESP_SHOP_DESR] VARCHAR(50)," +

            "[REMARK] VARCHAR(50)," +
            "[CREATOR] VARCHAR(50)," +
            "[CREATED_DATE] VARCHAR(50)," +
            "[MODIFIER] VARCHAR(50)," +
            "[LAST_UPDATED_DATE] TIMESTAMP," +
            "[IS_ENABLE] VARCHAR(10)," +
            "[PIC] VARCHAR(2) "+

            ")";
    public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [T_TABLE_ALL_DLR_DOWNLOAD]";
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

    /**
     * Used only to look up DfnappConfig in initDlrRecord; the favorite-dealer calls use the
     * application's base context instead.
     */
    private Context mContext;

    public DlrDownloadHelper(Context context) {
        mContext = context;
        mDbHelper = DfnApplication.getInstance().getSQLiteHelper();
    }

    //插入服务器返回的结果集
    public long initDlrRecord(ArrayList<HashMap<String, String>> fours_list) {
        // Returns the row id from the last item only, and -1 when the list is empty or the last
        // item updated an existing shop. For example, three new shops inserted as rows 7, 8 and 9
        // give 9; if the third shop already existed the result is -1, even though two rows were
        // inserted.
        long count = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The whole batch is one transaction: an exception from any insert, update or the config
        // write skips setTransactionSuccessful, so endTransaction rolls back every row written in
        // this call.
        db.beginTransaction();
        try {
            String SYSDATETIME = "";
            for (HashMap<String, String> item : fours_list) {
                SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
                count = insertCityRecord(db, item, timeFormat);
                if (TextUtils.isEmpty(SYSDATETIME)) {
                    // This keeps the first non-empty SYSDATETIME. If no item has one, the value
                    // stays empty.
                    SYSDATETIME = item.get("SYSDATETIME") == null ? "" : item.get("SYSDATETIME");
                }
            }
            // The time is written even when it stayed empty, so a batch with no SYSDATETIME
            // replaces the stored time with an empty string. This happens inside the try, so if it
            // throws, the inserted rows are rolled back too.
            DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
            Properties dfnapp_download_properties = new Properties();
            dfnapp_download_properties.setProperty(DLR_LAST_UPDATED_DATE, SYSDATETIME);

            dfnappConfig.set(dfnapp_download_properties);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;

    }

    //插入数据库
    public long insertCityRecord(SQLiteDatabase db, HashMap<String, String> item, SimpleDateFormat timeFormat) {
        // Every column except ID is copied from the map under the same key; a missing key puts
        // null into that column.
        ContentValues cv = new ContentValues();
        cv.put(ESP_SHOP_NO, item.get("ESP_SHOP_NO"));
        cv.put(ESP_SHOP_NAME, item.get("ESP_SHOP_NAME"));
        cv.put(CITY_CODE, item.get("CITY_CODE"));
        cv.put(HELP_PHONE, item.get("HELP_PHONE"));
        cv.put(SALE_PHONE, item.get("SALE_PHONE"));
        cv.put(SERV_PHONE, item.get("SERV_PHONE"));
        cv.put(ESP_SHOP_ADDR, item.get("ESP_SHOP_ADDR"));
        cv.put(LNG, item.get("LNG"));
        cv.put(LAT, item.get("LAT"));
        cv.put(ESP_SHOP_DESR, item.get("ESP_SHOP_DESR"));
        cv.put(REMARK, item.get("REMARK"));
        cv.put(CREATOR, item.get("CREATOR"));
        cv.put(CREATED_DATE, item.get("CREATED_DATE"));
        cv.put(MODIFIER, item.get("MODIFIER"));
        cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE"));
        cv.put(IS_ENABLE, item.get("IS_ENABLE"));
        cv.put(PIC, item.get("PIC"));

        // When this item has the same non-empty shop number as the saved favorite, an IS_ENABLE of
        // exactly "0" removes the favorite. Any other value, including a missing one, overwrites
        // the favorite with this item's map. These property changes are outside the database
        // transaction and remain even if the batch rolls back.
        HashMap<String, String> favoriteHashMap = CommonUtil.getFavoriteDlrFromProperties(DfnApplication.getInstance().getBaseContext());
        if (favoriteHashMap != null) {
            String esp_shop_no_favorite = favoriteHashMap.get(ESP_SHOP_NO);
            String esp_shop_no_update = item.get(ESP_SHOP_NO);
            if (!TextUtils.isEmpty(esp_shop_no_update) && !TextUtils.isEmpty(esp_shop_no_favorite)) {
                if (esp_shop_no_update.equals(esp_shop_no_favorite)) {
                    String is_enable=item.get(IS_ENABLE);
                    if (!TextUtils.isEmpty(is_enable) && "0".equals(is_enable)){
                        CommonUtil.deleteFavoriteDlrFromProperties(DfnApplication.getInstance().getBaseContext());
                    }else
                        CommonUtil.saveFavoriteDlr2Properties(DfnApplication.getInstance().getBaseContext(), item);
                }
            }

        }

        // rowId stays -1 on the update path, which is why initDlrRecord can return -1 after a
        // successful update. An existing shop is rewritten from the raw item through
        // updateDlrRecord, not from cv.
        long rowId = -1;
        if (!isCityExistRecord(item.get(ESP_SHOP_NO))) {
            rowId = db.insert(T_TABLE_ALL_DLR_DOWNLOAD, null, cv);
        } else {
            updateDlrRecord(item);
        }

        return rowId;
    }

    /**
     * True only when exactly one row, enabled or not, has this shop number. No match or several
     * matches give false, and insertCityRecord then inserts another row.
     */
    public boolean isCityExistRecord(String mapping_id) {
        boolean result = false;
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] col = new String[]{ID, ESP_SHOP_NAME, CITY_CODE};
            cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, col, "ESP_SHOP_NO=? ", new String[]{mapping_id}, null, null, null);
            if (cur != null) {
                int count = cur.getCount();
                if (count == 1 && cur.moveToFirst()) {
                    result = true;
                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }

    /**
     * Returns the single enabled row for this shop number as a map keyed by column name, without
     * ID. An empty map means no such row, a disabled one, or more than one enabled match. Cursor
     * positions follow the columns array: position 0 is ID, so reading starts at 1 with
     * ESP_SHOP_NO.
     */
    public HashMap<String, String> getDlrByMappingID(String mapping_id) {
        HashMap<String, String> city = new HashMap<String, String>();
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, columns, "ESP_SHOP_NO=? and IS_ENABLE ='1' ", new String[]{mapping_id}, null, null, null);
            if (cur != null) {
                int count = cur.getCount();
                if (count == 1 && cur.moveToFirst()) {
                    city.put("ESP_SHOP_NO", cur.getString(1));
                    city.put("ESP_SHOP_NAME", cur.getString(2));
                    city.put("CITY_CODE", cur.getString(3));
                    city.put("HELP_PHONE", cur.getString(4));
                    city.put("SALE_PHONE", cur.getString(5));

                    city.put("SERV_PHONE", cur.getString(6));
                    city.put("ESP_SHOP_ADDR", cur.getString(7));
                    city.put("LNG", cur.getString(8));
                    city.put("LAT", cur.getString(9));
                    city.put("ESP_SHOP_DESR", cur.getString(10));
                    city.put("REMARK", cur.getString(11));
                    city.put("CREATOR", cur.getString(12));
                    city.put("CREATED_DATE", cur.getString(13));


                    city.put("MODIFIER", cur.getString(14));
                    city.put("LAST_UPDATED_DATE", cur.getString(15));
                    city.put("IS_ENABLE", cur.getString(16));
                    city.put("PIC", cur.getString(17));

                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return city;
    }

    /**
     * The order of this array sets the cursor positions every query method reads, so reordering it
     * means changing each getString index. As an instance field it is set at construction, before
     * any method that uses it runs.
     */
    String[] columns = new String[]{ID, ESP_SHOP_NO, ESP_SHOP_NAME, CITY_CODE, HELP_PHONE, SALE_PHONE, SERV_PHONE,
            ESP_SHOP_ADDR, LNG, LAT, ESP_SHOP_DESR, REMARK, CREATOR, CREATED_DATE, MODIFIER, LAST_UPDATED_DATE,
            IS_ENABLE,PIC};

    /**
     * 根据城市编码和输入关键字
     */
    public ArrayList<HashMap<String, String>> getDlrByCityCodeKyeValue(String city_code, String keyvalue) {
        // Chooses one of three filters. With no keyword it returns every enabled shop whose
        // CITY_CODE equals the given city. With a keyword but no city it searches names across all
        // cities, and with both it narrows by city and name. The keyword is wrapped as %keyword%
        // without escaping, so % or _ inside it act as wildcards; "North" matches any name
        // containing North.
        ArrayList<HashMap<String, String>> citys = new ArrayList<HashMap<String, String>>();
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            if (TextUtils.isEmpty(keyvalue)) {
                cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, columns, "CITY_CODE = ? and IS_ENABLE= '1'", new String[]{city_code}, null, null, null);
            } else {
                if (TextUtils.isEmpty(city_code)) {
                    cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, columns, "ESP_SHOP_NAME like ? and IS_ENABLE= '1'",
                            new String[]{"%" + keyvalue + "%"}, null, null, null);
                } else {
                    cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, columns, "CITY_CODE = ? and ESP_SHOP_NAME like ? and IS_ENABLE= '1'", new String[]{city_code, "%" + keyvalue + "%"}, null, null, null);

                }
            }
            // Each row becomes a fresh map, and the ID at position 0 is not copied.
            while (cur != null && cur.moveToNext()) {
                HashMap<String, String> city = new HashMap<String, String>();
                city.put("ESP_SHOP_NO", cur.getString(1));
                city.put("ESP_SHOP_NAME", cur.getString(2));
                city.put("CITY_CODE", cur.getString(3));

                city.put("HELP_PHONE", cur.getString(4));
                city.put("SALE_PHONE", cur.getString(5));
                city.put("SERV_PHONE", cur.getString(6));

                city.put("ESP_SHOP_ADDR", cur.getString(7));
                city.put("LNG", cur.getString(8));
                city.put("LAT", cur.getString(9));

                city.put("ESP_SHOP_DESR", cur.getString(10));
                city.put("REMARK", cur.getString(11));

                city.put("CREATOR", cur.getString(12));
                city.put("CREATED_DATE", cur.getString(13));
                city.put("MODIFIER", cur.getString(14));
                city.put("LAST_UPDATED_DATE", cur.getString(15));
                city.put("IS_ENABLE", cur.getString(16));
                city.put("PIC", cur.getString(17));

                citys.add(city);
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return citys;
    }

    /**
     * 根据城市编码
     */
    public ArrayList<HashMap<String, String>> getDlrByCityCode(String cityCode) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            if (TextUtils.isEmpty(cityCode)) {
                // dlrtype ranks each enabled row by its own name: 3 if the name contains the first
                // pattern, 2 if it contains only the second, else 1. This holds because each
                // subquery counts rows with the same name, and that set includes the row itself;
                // the first matching case wins. Results are sorted by city and then by this rank,
                // so within a city the rank-1 names come first.
                String sql="select *, (case when (select count(2) from T_TABLE_ALL_DLR_DOWNLOAD a where a.esp_shop_name like '%服务店%' and a.esp_shop_name=b.esp_shop_name)>0 then 3 when (select count(2) from T_TABLE_ALL_DLR_DOWNLOAD a where a.esp_shop_name like '%分店%' and a.esp_shop_name=b.esp_shop_name)>0 then 2 else 1 end) dlrtype from T_TABLE_ALL_DLR_DOWNLOAD b where b.is_enable ='1' order by city_code,dlrtype";
                Log.i("my",sql);

                cur = db.rawQuery(sql, null );
            }else{
                // Same ranking as the branch above, with the city filter applied to the output of
                // the ranked subquery.
                String  sql = "SELECT * FROM (select *, (case when (select count(2) from T_TABLE_ALL_DLR_DOWNLOAD a where a.esp_shop_name like '%服务店%' and a.esp_shop_name=b.esp_shop_name)>0 then 3 when (select count(2) from T_TABLE_ALL_DLR_DOWNLOAD a where a.esp_shop_name like '%分店%' and a.esp_shop_name=b.esp_shop_name)>0 then 2 else 1 end) dlrtype from T_TABLE_ALL_DLR_DOWNLOAD b where b.is_enable ='1' order by city_code,dlrtype)  WHERE CITY_CODE = ?";
                cur = db.rawQuery(sql, new String[]{cityCode} );

            }
            // select * yields the table's columns in creation order with dlrtype appended at
            // position 18, so positions 1 to 17 line up with the other queries and the rank is not
            // copied into the maps.
            while (cur != null && cur.moveToNext()) {
                HashMap<String, String> city = new HashMap<String, String>();
                city.put("ESP_SHOP_NO", cur.getString(1));
                city.put("ESP_SHOP_NAME", cur.getString(2));
                city.put("CITY_CODE", cur.getString(3));

                city.put("HELP_PHONE", cur.getString(4));
                city.put("SALE_PHONE", cur.getString(5));
                city.put("SERV_PHONE", cur.getString(6));

                city.put("ESP_SHOP_ADDR", cur.getString(7));
                city.put("LNG", cur.getString(8));
                city.put("LAT", cur.getString(9));

                city.put("ESP_SHOP_DESR", cur.getString(10));
                city.put("REMARK", cur.getString(11));

                city.put("CREATOR", cur.getString(12));
                city.put("CREATED_DATE", cur.getString(13));
                city.put("MODIFIER", cur.getString(14));
                city.put("LAST_UPDATED_DATE", cur.getString(15));
                city.put("IS_ENABLE", cur.getString(16));
                city.put("PIC", cur.getString(17));

                list.add(city);
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return list;
    }

    /**
     * The same ranked query as the no-city branch of getDlrByCityCode.
     */
    private static final String QUERYDLR="select *, " +
            "(case " +
            "when (select count(2) from T_TABLE_ALL_DLR_DOWNLOAD a where a.esp_shop_name like '%服务店%' and a.esp_shop_name=b.esp_shop_name)>0 then 3 " +
            "when (select count(2) from T_TABLE_ALL_DLR_DOWNLOAD a where a.esp_shop_name like '%分店%' and a.esp_shop_name=b.esp_shop_name)>0 then 2 " +
            "else 1 end) dlrtype " +
            "from T_TABLE_ALL_DLR_DOWNLOAD b where b.is_enable ='1' order by city_code,dlrtype";
    /**
     * Finds enabled shops whose name or city code contains the keyword, with the same unescaped
     * %keyword% wrapping; a null or empty keyword returns every enabled shop. No ORDER BY is
     * given, so the rows come in whatever order SQLite returns them.
     */
    public ArrayList<HashMap<String, String>> getDlrByKeyValue(String keyvalue) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            if (keyvalue == null || "".equalsIgnoreCase(keyvalue)) {
                cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, columns, "IS_ENABLE ='1' ", null, null, null, null);
            }     else{

                cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, columns, "(ESP_SHOP_NAME like ? or CITY_CODE like ?) and IS_ENABLE ='1' ", new String[]{"%" + keyvalue + "%", "%" + keyvalue + "%"}, null, null, null);
            }

            while (cur != null && cur.moveToNext()) {
                HashMap<String, String> city = new HashMap<String, String>();

                city.put("ESP_SHOP_NO", cur.getString(1));
                city.put("ESP_SHOP_NAME", cur.getString(2));
                city.put("CITY_CODE", cur.getString(3));

                city.put("HELP_PHONE", cur.getString(4));
                city.put("SALE_PHONE", cur.getString(5));
                city.put("SERV_PHONE", cur.getString(6));

                city.put("ESP_SHOP_ADDR", cur.getString(7));
                city.put("LNG", cur.getString(8));
                city.put("LAT", cur.getString(9));

                city.put("ESP_SHOP_DESR", cur.getString(10));
                city.put("REMARK", cur.getString(11));

                city.put("CREATOR", cur.getString(12));
                city.put("CREATED_DATE", cur.getString(13));
                city.put("MODIFIER", cur.getString(14));
                city.put("LAST_UPDATED_DATE", cur.getString(15));
                city.put("IS_ENABLE", cur.getString(16));
                city.put("PIC",cur.getString(17));

                list.add(city);
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return list;
    }

    /**
     * 更新某个字段
     */
    public long updateDlrRecordCulunm(HashMap<String, String> item, String culunm) {
        // culunm must be a real column name, because it becomes a ContentValues key in an UPDATE.
        // If no single enabled row is found, only that column is set on every row with the shop
        // number, disabled rows included, and the count of changed rows is returned. Otherwise the
        // enabled row is read in full, that column is replaced, and the whole row is written back
        // through updateDlrRecord.
        String esp_shop_no = item.get("ESP_SHOP_NO");
        HashMap<String, String> record = getDlrByMappingID(esp_shop_no);
        String str = item.get(culunm);
        if (record.isEmpty()) {
            ContentValues cv = new ContentValues();
            cv.put(culunm, str);
            return mDbHelper.getWritableDatabase().update(T_TABLE_ALL_DLR_DOWNLOAD, cv, "ESP_SHOP_NO = ? ", new String[]{esp_shop_no});
        }
        record.put(culunm, str);
        updateDlrRecord(record);
        return updateDlrRecord(record);
    }

    /**
     * 根据MAPPING_ID 更新记录
     */
    public long updateDlrRecord(HashMap<String, String> item) {
        // Overwrites all seventeen data columns of every row with the item's shop number, so any
        // key missing from the map is stored as null instead of being left unchanged. Returns the
        // number of rows changed, which is 0 when the shop number is absent.
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ESP_SHOP_NO, item.get("ESP_SHOP_NO"));
        cv.put(ESP_SHOP_NAME, item.get("ESP_SHOP_NAME"));
        cv.put(CITY_CODE, item.get("CITY_CODE"));
        cv.put(HELP_PHONE, item.get("HELP_PHONE"));
        cv.put(SALE_PHONE, item.get("SALE_PHONE"));
        cv.put(SERV_PHONE, item.get("SERV_PHONE"));
        cv.put(ESP_SHOP_ADDR, item.get("ESP_SHOP_ADDR"));
        cv.put(LNG, item.get("LNG"));
        cv.put(LAT, item.get("LAT"));
        cv.put(ESP_SHOP_DESR, item.get("ESP_SHOP_DESR"));
        cv.put(REMARK, item.get("REMARK"));
        cv.put(CREATOR, item.get("CREATOR"));
        cv.put(CREATED_DATE, item.get("CREATED_DATE"));
        cv.put(MODIFIER, item.get("MODIFIER"));
        cv.put(LAST_UPDATED_DATE, item.get("LAST_UPDATED_DATE"));
        cv.put(IS_ENABLE, item.get("IS_ENABLE"));
        cv.put(PIC, item.get("PIC"));


        return db.update(T_TABLE_ALL_DLR_DOWNLOAD, cv, "ESP_SHOP_NO = ? ", new String[]{item.get("ESP_SHOP_NO")});
    }

    /**
     * True when the table holds no rows at all, disabled ones included; a single row of any kind
     * makes it false.
     */
    public boolean isFirstDownLoad() {
        boolean result = true;
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {

            String[] col = new String[]{ID, CITY_CODE};
            cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, col, null, null, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    result = false;
                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }

    /**
     * Gives the same answer as isFirstDownLoad: the always-true condition 1 = 1 selects every row,
     * and reading one row means the table is not empty.
     */
    public boolean isTableEmpty() {
        boolean result = true;
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            String[] col = new String[]{ID, CITY_CODE};
            cur = db.query(T_TABLE_ALL_DLR_DOWNLOAD, col, " 1 = 1 ", null, null, null, null);
            if (cur != null) {
                if (cur.moveToNext())
                    result = false;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return result;
    }

    /**
     * Closes the helper taken from the application; any exception is logged under TAG and not
     * rethrown.
     */
    public void close() {
        try {
            mDbHelper.close();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

}
