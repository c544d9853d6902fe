// Replacement for the outside library class com.framework.download.DownloadOperator, which no
// registry serves: a small working version with the members this project calls.
package com.framework.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbHelper;
import com.kugou.download.DownloadFile;

/**
 * The download rows (key, url, path, state) in their own database.
 */
public class DownloadOperator {
	private static DownloadDbHelper sHelper;

	private final Context mContext;

	public DownloadOperator(Context context) {
		mContext = context;
	}

	private static synchronized DownloadDbHelper getHelper(Context context) {
		if (sHelper == null) {
			sHelper = new DownloadDbHelper(context);
		}
		return sHelper;
	}

	/** The row of this key, or null. */
	public DownloadFile query(String key) {
		Cursor c = getHelper(mContext).getReadableDatabase().query("download", null, "key=?",
				new String[] { key }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new DownloadFile(key, c.getString(c.getColumnIndexOrThrow("url")),
					c.getString(c.getColumnIndexOrThrow("path")),
					c.getInt(c.getColumnIndexOrThrow("state")));
		} finally {
			c.close();
		}
	}

	/** Inserts the row or replaces the one under the same key. */
	public void save(DownloadFile file) {
		ContentValues cv = new ContentValues();
		cv.put("key", file.getKey());
		cv.put("url", file.getUrl());
		cv.put("path", file.getFilePath());
		cv.put("state", file.getState());
		getHelper(mContext).getWritableDatabase().replace("download", null, cv);
	}

	private static class DownloadDbHelper extends BaseDbHelper {
		DownloadDbHelper(Context context) {
			super(context);
		}

		@Override
		protected String getDatabaseName() {
			return "download.db";
		}

		@Override
		protected int getDatabaseVersion() {
			return 1;
		}

		@Override
		public void onDatabaseCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE download (key TEXT PRIMARY KEY, url TEXT, path TEXT, state INTEGER)");
		}

		@Override
		public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
