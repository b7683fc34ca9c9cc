// Stand-in for the maker's common library (com.szlanyou.common.sql.SQLiteHelper, not available):
// a SQLiteOpenHelper driven by the app's SQLiteCreator (name, version, schema) and SQLiteUpdater chain.
// One helper is shared app-wide and its callers close it after each use, so close() closes the database only when
// every caller that opened it has closed it; getReadableDatabase/getWritableDatabase open it again after that.
package com.szlanyou.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private final SQLiteCreator creator;
	private final SQLiteUpdater updater;
	private int users;

	public SQLiteHelper(Context context, SQLiteCreator creator, SQLiteUpdater updater) {
		super(context, creator.getName(), null, creator.getVersion());
		this.creator = creator;
		this.updater = updater;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		users++;
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		users++;
		return super.getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		if (users > 0) {
			users--;
		}
		if (users == 0) {
			super.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creator.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		updater.upgrade(db, oldVersion, newVersion);
	}
}
