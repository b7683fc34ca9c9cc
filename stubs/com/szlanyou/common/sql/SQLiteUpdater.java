// Stand-in for the maker's common library (com.szlanyou.common.sql.SQLiteUpdater, not available):
// one upgrade step; each step wraps the step before it, so the last one holds the whole chain.
package com.szlanyou.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class SQLiteUpdater {

	private final SQLiteUpdater previous;

	/** The first step. */
	public SQLiteUpdater(Context context) {
		this.previous = null;
	}

	/** A step run after previous. */
	public SQLiteUpdater(SQLiteUpdater previous) {
		this.previous = previous;
	}

	/** The version this step brings the database to. */
	public abstract int getVersion();

	/** Runs this step; returns the version reached. */
	public abstract int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/** Runs every step of the chain above oldVersion and up to newVersion, oldest first; returns the version reached. */
	public final int upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = previous != null ? previous.upgrade(db, oldVersion, newVersion) : oldVersion;
		if (getVersion() > version && getVersion() <= newVersion) {
			version = onUpgrade(db, version, newVersion);
		}
		return version;
	}
}
