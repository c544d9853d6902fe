/*
 * Stores and serves one ad response per ad type and placement in a SQLite table, through the
 * shared AdnDBHelper database. coverToCache replaces the row and clears its resource flag, and
 * updateAdToCache(boolean) sets that flag once the HTML and images are stored. getCacheAd reads
 * the row back while it is still fresh, and updateAdToCache(int) deletes it after it has been
 * shown. Keys are the string forms of the type and the placement, so a null placement is stored
 * and matched as "null".
 */
package com.mobvista.sdk.ad.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.dialog.AbsSizeDialog;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.db.AdnDBHelper;

/**
 * Keeps one ad response per ad type and placement (from) in the CacheAd table. Entries older
 * than AbsSizeDialog.VALID_TIME are not served.
 */
public class CacheAdManager {
	private static final String TABLE = "CacheAd";
	/**
	 * from1 is the column that holds the placement.
	 */
	private static final String WHERE = "adType=? AND from1=?";

	private SQLiteDatabase getDatabase(Context context) {
		return AdnDBHelper.getInstance(context).getWritableDatabase();
	}

	private String[] args(AdType type, String from) {
		// Both values go through String.valueOf, so the writes and the lookups build keys the same
		// way.
		return new String[] { String.valueOf(type), String.valueOf(from) };
	}

	/**
	 * The cached ad of this type and placement, or null when there is none or it has expired.
	 */
	public CacheAdEntity getCacheAd(AdType type, String from, Context context) {
		// Only rows written less than VALID_TIME ago match; an older row stays in the table but is
		// never returned. The bound string compares numerically because the time column has
		// INTEGER affinity.
		String selection = WHERE + " AND time>?";
		String minTime = String.valueOf(System.currentTimeMillis() - AbsSizeDialog.VALID_TIME);
		Cursor c = getDatabase(context).query(TABLE, null, selection,
				new String[] { String.valueOf(type), String.valueOf(from), minTime }, null,
				null, null);
		try {
			// Only the first row is read; coverToCache keeps at most one row per key.
			if (!c.moveToFirst()) {
				return null;
			}
			CacheAdEntity entity = new CacheAdEntity();
			entity.setContent(c.getString(c.getColumnIndexOrThrow("content")));
			// The flag is stored as 0 or 1 and read back as true only for 1.
			entity.setResouceCached(c.getInt(c.getColumnIndexOrThrow("resourceCached")) == 1);
			return entity;
		} finally {
			c.close();
		}
	}

	public boolean hasCacheAd(AdType type, String from, Context context) {
		return getCacheAd(type, from, context) != null;
	}

	/**
	 * Replaces the entry of this type and placement with the given response; its HTML and images
	 * are not yet marked ready.
	 */
	public void coverToCache(AdType type, String from, String content, Context context) {
		SQLiteDatabase db = getDatabase(context);
		ContentValues cv = new ContentValues();
		cv.put("adType", String.valueOf(type));
		cv.put("from1", String.valueOf(from));
		cv.put("content", content);
		cv.put("time", System.currentTimeMillis());
		cv.put("resourceCached", 0);
		// The delete and the insert run in one transaction, so a failed insert rolls back the
		// delete and the key is never left with two rows.
		db.beginTransaction();
		try {
			db.delete(TABLE, WHERE, args(type, from));
			db.insert(TABLE, null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Marks whether the entry's HTML and images are ready.
	 */
	public void updateAdToCache(AdType type, String from, boolean resourceCached, Context context) {
		ContentValues cv = new ContentValues();
		cv.put("resourceCached", resourceCached ? 1 : 0);
		// The time column is not touched, so marking resources does not extend freshness; with no
		// row for the key, nothing changes.
		getDatabase(context).update(TABLE, cv, WHERE, args(type, from));
	}

	/**
	 * Called with the times the entry was shown: a shown entry is used up and dropped, so that the
	 * next load fetches a fresh ad.
	 */
	public void updateAdToCache(AdType type, String from, int shown, Context context) {
		// A count of zero or less keeps the entry.
		if (shown > 0) {
			getDatabase(context).delete(TABLE, WHERE, args(type, from));
		}
	}
}
