/*
 * Names the app's SQLite database file and builds its whole schema when the file is first created.
 * onCreate creates seven tables: a file-transfer table, a key table and five download tables
 * (city, system values, dealers, file info and file info details). The city table comes from
 * CityDownloadHelper, so both places use one definition. The reported version, 2, equals
 * DatabaseUpdater002's, and that updater recreates the five download tables with the same
 * statements used here.
 */
package com.melretra.honda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.szlanyou.common.sql.SQLiteCreator;

public class DatabaseCreator extends SQLiteCreator {
	
    public DatabaseCreator(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Dfnapp.db";
    }

    @Override
    public int getVersion() {
        // Equals DatabaseUpdater002.getVersion(); the download tables built in onCreate must match
        // what that updater recreates.
        return 2;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// table of file_transfer
        db.execSQL("CREATE TABLE [T_File_Transfer] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[Guid] VARCHAR(50),[Is_Download] INTEGER,[Security_Level] INTEGER,[URL] VARCHAR(500),[Module_Code] VARCHAR(50),[Task_Status] INTEGER,[Block_Total_Size] INTEGER,[Block_Current_Size] INTEGER,[Start_Time] CURRENT_TIMESTAMP,[End_Time] CURRENT_TIMESTAMP,[File_Size] INTEGER,[File_Path] VARCHAR(500))");
        // table of cipher_key
        db.execSQL("CREATE TABLE [T_Table_cipher_key_generater] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[Key_Type_Value] INTEGER,[Key_Type_Name] VARCHAR(50),[Key] VARCHAR(1000),[Key_Create_Time] CURRENT_TIMESTAMP)");
        // table of city
        db.execSQL(CityDownloadHelper.SQL_CREATE_SCRIPT);
        // table of system value 
        db.execSQL("CREATE TABLE [T_TABLE_SYSTEM_VALUE_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[VALUE_NO] VARCHAR(50),[VALUE_NAME] VARCHAR(50),[VALUE_TYPE] VARCHAR(50),[PARENT_NO] VARCHAR(10),[ALLY_NO] VARCHAR(10),[VALUE_ORDER] INT(10),[TBD1] VARCHAR(10),[TBD2] VARCHAR(50),[TBD3] VARCHAR(50),[TBD4] VARCHAR(50),[TBD5] VARCHAR(50),[REMARK] VARCHAR(50),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_ENABLE] VARCHAR(10) )");
        // table of dealer
        db.execSQL("CREATE TABLE [T_TABLE_ALL_DLR_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[ESP_SHOP_NO] VARCHAR(50),[ESP_SHOP_NAME] VARCHAR(50),[CITY_CODE] VARCHAR(50),[HELP_PHONE] VARCHAR(10),[SALE_PHONE] VARCHAR(10),[SERV_PHONE] VARCHAR(10),[ESP_SHOP_ADDR] VARCHAR(10),[LNG] VARCHAR(50),[LAT] VARCHAR(50),[ESP_SHOP_DESR] VARCHAR(50),[REMARK] VARCHAR(50),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_ENABLE] VARCHAR(10),[PIC] VARCHAR(2) )");
        // table of file info
        db.execSQL("CREATE TABLE [T_TABLE_FILE_INFO_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[DATUM_NO] VARCHAR(50),[DATUM_SORT] VARCHAR(50),[DATUM_TYPE] VARCHAR(50),[CAR_SERIES_NO] VARCHAR(10),[DATUM_NAME] VARCHAR(10),[DATUM_PRICE] VARCHAR(10),[DISCOUNT_PRICE] VARCHAR(10),[DATUM_SYNOPSIS] VARCHAR(10),[DATUM_LENGTH] VARCHAR(50),[IMAGE_URL] VARCHAR(10),[DATUM_VIDEO] VARCHAR(50),[DATUM_SIZE] VARCHAR(50),[REMARK] VARCHAR(50),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_ENABLE] VARCHAR(10),[DOWNLOADID] VARCHAR(10) )");
        // table of file info details
        db.execSQL("CREATE TABLE [T_TABLE_FILE_INFO_SUB_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[DATUM_D_NO] VARCHAR(50),[DATUM_NO] VARCHAR(50),[CAR_SERIES_NO] VARCHAR(50),[IMAGE_URL] VARCHAR(10),[CREATOR] VARCHAR(50),[CREATED_DATE] VARCHAR(50),[MODIFIER] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[IS_DOWNLOAD] VARCHAR(2),[IS_ENABLE] VARCHAR(10) )");
    }
}
