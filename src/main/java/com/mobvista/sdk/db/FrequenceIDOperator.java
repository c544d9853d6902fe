/*
 * Records which package name goes with which campaign id in the FrequenceID table, using the
 * database shared through AdnDBHelper. Entity queries build lists through
 * getFrequenceIDEntityFromCursor. queryMap reads the same rows into a lookup from package name to
 * campaign id. No method here catches database exceptions, so every failure reaches the caller.
 */
package com.mobvista.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbOperator;
import com.mobvista.sdk.ad.entity.FrequenceIDEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrequenceIDOperator extends BaseDbOperator<FrequenceIDEntity> {
	public FrequenceIDOperator(Context context) {
		super(context);
	}

	protected SQLiteDatabase getReadableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public long insert(FrequenceIDEntity t) {
		ContentValues cv = new ContentValues();
		cv.put("campaignId", t.getCampaignId());
		cv.put("packageName", t.getPkgName());
		// Returns the new row id, or -1 if SQLite rejects the row.
		return getWritableDatabase().insert("FrequenceID", null,
				cv);
	}

	@Override
	public long update(ContentValues cv, String selection,
			String[] selectionArgs) {
		return getWritableDatabase().update("FrequenceID", cv,
				selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete("FrequenceID",
				selection, selectionArgs);
	}

	/**
	 * The id goes into the selection as literal text, so a null Long becomes "campaignId=null".
	 * That condition never matches in SQL, so the method returns null.
	 */
	public FrequenceIDEntity query(Long campaignid) {
		return query("campaignId=" + campaignid, null);
	}

	@Override
	public List<FrequenceIDEntity> query(String selection,
			String[] selectionArgs, String orderby) {
		Cursor c = getReadableDatabase().query("FrequenceID",
				null, selection, selectionArgs, null, null, orderby);
		return getFrequenceIDEntityFromCursor(c);
	}

	/**
	 * Returns null only for a null cursor. An empty cursor gives an empty list, because
	 * isAfterLast is already true after moveToFirst.
	 */
	public static List<FrequenceIDEntity> getFrequenceIDEntityFromCursor(
			Cursor c) {
		if (c != null) {
			List<FrequenceIDEntity> list = new ArrayList<FrequenceIDEntity>(
					c.getCount());
			c.moveToFirst();
			while (!c.isAfterLast()) {
				FrequenceIDEntity entity = new FrequenceIDEntity();
				entity.setCampaignId(c.getLong(c
						.getColumnIndexOrThrow("campaignId")));
				entity.setPkgName(c.getString(c
						.getColumnIndexOrThrow("packageName")));
				list.add(entity);
				c.moveToNext();
			}
			c.close();
			return list;
		}
		return null;
	}

	/**
	 * The map is keyed by package name, so when rows share a package the later one in cursor order
	 * wins. For example, rows (7,"a") and (9,"a") give {"a"=9}.
	 */
	public HashMap<String, Long> queryMap(String selection,
			String[] selectionArgs, String orderby) {
		Cursor c = getReadableDatabase().query("FrequenceID",
				null, selection, selectionArgs, null, null, orderby);
		if (c != null) {
			HashMap<String, Long> map = new HashMap<String, Long>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				map.put(c.getString(c
						.getColumnIndexOrThrow("packageName")),
						c.getLong(c
								.getColumnIndexOrThrow("campaignId")));
				c.moveToNext();
			}
			c.close();
			return map;
		}
		return null;
	}

	@Override
	public List<FrequenceIDEntity> query(String selection,
			String[] selectionArgs, String orderby, int limit) {
		// The limit is passed to SQLite as text, for example 10 becomes "10".
		Cursor c = getReadableDatabase().query("FrequenceID",
				null, selection, selectionArgs, null, null, orderby,
				limit + "");
		return getFrequenceIDEntityFromCursor(c);
	}

	@Override
	public FrequenceIDEntity query(String selection, String[] selectionArgs) {
		// Without an order, the first row returned is whichever one SQLite yields first.
		List<FrequenceIDEntity> entityList = query(selection, selectionArgs,
				null);
		if (entityList != null && entityList.size() > 0) {
			return entityList.get(0);
		}
		return null;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		// The single result row holds the matching row count in column 0.
		String[] projection = { " count(*) " };
		Cursor c = getReadableDatabase().query("FrequenceID",
				projection, selection, selectionArgs, null, null, null);
		int count = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}
}
