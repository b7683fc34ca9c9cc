/*
 * Upgrade step for schema version 1: onUpgrade changes nothing and returns 1, and
 * DatabaseUpdater002 builds on it.
 */
package com.melretra.honda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.szlanyou.common.sql.SQLiteUpdater;

public class DatabaseUpdater001 extends SQLiteUpdater {
	
    public DatabaseUpdater001(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
        return getVersion();
    }
}
