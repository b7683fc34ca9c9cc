/*
 * Upgrade step to schema version 2 that throws away and rebuilds the five download tables. Its
 * constructor hands a DatabaseUpdater001 to the base class instead of a bare context, which places
 * it behind the version 1 step. onUpgrade drops the dealer, city, system value, file info and file
 * info detail tables, then recreates them with the same statements that DatabaseCreator.onCreate
 * uses. All downloaded rows are lost, while T_File_Transfer and T_Table_cipher_key_generater are
 * left untouched.
 */
package com.melretra.honda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.szlanyou.common.sql.SQLiteUpdater;

public class DatabaseUpdater002 extends SQLiteUpdater {
	
    public DatabaseUpdater002(Context context) {
        super(new DatabaseUpdater001(context));
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops come first because the CREATE statements below have no IF NOT EXISTS, and IF
        // EXISTS lets a database that lacks some of these tables upgrade without error.
        db.execSQL("DROP TABLE IF EXISTS [T_TABLE_ALL_DLR_DOWNLOAD]");
        db.execSQL(CityDownloadHelper.SQL_DROP_SCRIPT);
        db.execSQL("DROP TABLE IF EXISTS [T_TABLE_SYSTEM_VALUE_DOWNLOAD]");
        db.execSQL("DROP TABLE IF EXISTS [T_TABLE_FILE_INFO_DOWNLOAD]");
        db.execSQL("DROP TABLE IF EXISTS [T_TABLE_FILE_INFO_SUB_DOWNLOAD]");
        
        // Creates the city table from the script CityDownloadHelper holds, so its columns match
        // the columns array that helper queries.
        db.execSQL(CityDownloadHelper.SQL_CREATE_SCRIPT);
        db.execSQL("CREATE TABLE [T_TABLE_SYSTEM_VALUE_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[VALUE_NO] VARCHAR(50),[VALUE_NAME] VARCHAR(50),[VALUE_TYPE] VARCHAR(50),[PARENT_NO] VARCHAR(10),[ALLY_NO] VARCHAR(10),[VALUE_ORDER] INT(10),[TBD1] VARCHAR(10),[TBD2] VARCHAR(50),[TBD3] VARCHAR(50),[TBD4] VARCHAR(50),[TBD5] VARCHAR(50),[REMARK] VARCHAR(50),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_ENABLE] VARCHAR(10) )");
        db.execSQL("CREATE TABLE [T_TABLE_ALL_DLR_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[ESP_SHOP_NO] VARCHAR(50),[ESP_SHOP_NAME] VARCHAR(50),[CITY_CODE] VARCHAR(50),[HELP_PHONE] VARCHAR(10),[SALE_PHONE] VARCHAR(10),[SERV_PHONE] VARCHAR(10),[ESP_SHOP_ADDR] VARCHAR(10),[LNG] VARCHAR(50),[LAT] VARCHAR(50),[ESP_SHOP_DESR] VARCHAR(50),[REMARK] VARCHAR(50),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_ENABLE] VARCHAR(10),[PIC] VARCHAR(2) )");
        db.execSQL("CREATE TABLE [T_TABLE_FILE_INFO_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[DATUM_NO] VARCHAR(50),[DATUM_SORT] VARCHAR(50),[DATUM_TYPE] VARCHAR(50),[CAR_SERIES_NO] VARCHAR(10),[DATUM_NAME] VARCHAR(10),[DATUM_PRICE] VARCHAR(10),[DISCOUNT_PRICE] VARCHAR(10),[DATUM_SYNOPSIS] VARCHAR(10),[DATUM_LENGTH] VARCHAR(50),[IMAGE_URL] VARCHAR(10),[DATUM_VIDEO] VARCHAR(50),[DATUM_SIZE] VARCHAR(50),[REMARK] VARCHAR(50),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_ENABLE] VARCHAR(10),[DOWNLOADID] VARCHAR(10) )");
        db.execSQL("CREATE TABLE [T_TABLE_FILE_INFO_SUB_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[DATUM_D_NO] VARCHAR(50),[DATUM_NO] VARCHAR(50),[CAR_SERIES_NO] VARCHAR(50),[IMAGE_URL] VARCHAR(10),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_DOWNLOAD] VARCHAR(2),[IS_ENABLE] VARCHAR(10) )");
    	// Returns 2 as the version this step reaches.
    	return getVersion();

    }
}
