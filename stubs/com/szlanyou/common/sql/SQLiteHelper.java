// Stand-in for the maker's common library (com.szlanyou.common.sql.SQLiteHelper, not available):
// a SQLiteOpenHelper driven by the app's SQLiteCreator (name, version, schema) and SQLiteUpdater chain.
// As any SQLiteOpenHelper, getReadableDatabase/getWritableDatabase open the database again after close().
package com.szlanyou.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private final SQLiteCreator creator;
	private final SQLiteUpdater updater;

	public SQLiteHelper(Context context, SQLiteCreator creator, SQLiteUpdater updater) {
		super(context, creator.getName(), null, creator.getVersion());
		this.creator = creator;
		this.updater = updater;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creator.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (updater != null) {
			updater.upgrade(db, oldVersion, newVersion);
		}
	}
}
