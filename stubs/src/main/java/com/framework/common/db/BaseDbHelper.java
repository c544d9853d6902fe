// Replacement for the outside library class com.framework.common.db.BaseDbHelper, which no
// registry serves: a small working version with the members this project calls.
package com.framework.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the subclass's database (getDatabaseName, getDatabaseVersion) through an SQLiteOpenHelper,
 * which is made on first use and calls onDatabaseCreate / onDatabaseUpgrade.
 */
public abstract class BaseDbHelper {
	private final Context mContext;
	private SQLiteOpenHelper mOpenHelper;

	protected BaseDbHelper(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	public abstract void onDatabaseCreate(SQLiteDatabase db);

	public abstract void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	private synchronized SQLiteOpenHelper getOpenHelper() {
		if (mOpenHelper == null) {
			mOpenHelper = new SQLiteOpenHelper(mContext, getDatabaseName(), null, getDatabaseVersion()) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					onDatabaseCreate(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					onDatabaseUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		return mOpenHelper;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getOpenHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return getOpenHelper().getWritableDatabase();
	}
}
