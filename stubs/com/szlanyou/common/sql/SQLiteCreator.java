// Stand-in for the maker's common library (com.szlanyou.common.sql.SQLiteCreator, not available):
// names the database, its current version and its full schema (the app's db/DatabaseCreator).
package com.szlanyou.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class SQLiteCreator {

	public SQLiteCreator(Context context) {
	}

	public abstract String getName();

	public abstract int getVersion();

	public abstract void onCreate(SQLiteDatabase db);
}
