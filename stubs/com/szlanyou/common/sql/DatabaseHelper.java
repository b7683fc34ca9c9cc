// Stand-in for the maker's common library (com.szlanyou.common.sql.DatabaseHelper, not available):
// the one SQLiteHelper of the application, built from its getSQLiteCreator() and getSQLiteUpdater().
package com.szlanyou.common.sql;

import com.szlanyou.common.app.BaseApplication;

public class DatabaseHelper extends SQLiteHelper {

	private static DatabaseHelper instance;

	private DatabaseHelper(BaseApplication application) {
		super(application, application.getSQLiteCreator(), application.getSQLiteUpdater());
	}

	public static synchronized DatabaseHelper getInstance(BaseApplication application) {
		if (instance == null) {
			instance = new DatabaseHelper(application);
		}
		return instance;
	}
}
