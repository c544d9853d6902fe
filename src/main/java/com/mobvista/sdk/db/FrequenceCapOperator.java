/*
 * Stores display and click counters for each campaign and source in the FrequenceCap table,
 * matching rows on campaignId and the "from1" column. Every method reaches the database through
 * the shared AdnDBHelper singleton. The entity-based update, query and delete build a campaignId
 * and from1 selection and pass it to the generic selection methods. Entity queries turn their
 * cursor into entities through getFrequenceCapEntityFromCursor. Insert and the generic update
 * catch database exceptions and return -1 or 0, while delete, getCount and the cursor query let
 * exceptions reach the caller.
 */
package com.mobvista.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbOperator;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;

import java.util.ArrayList;
import java.util.List;

public class FrequenceCapOperator extends BaseDbOperator<FrequenceCapEntity> {

	public FrequenceCapOperator(Context context) {
		super(context);
	}

	protected SQLiteDatabase getReadableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return AdnDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public long insert(FrequenceCapEntity t) {
		// update(entity, from) writes these same seven columns, so both methods must change
		// together if a column is added.
		ContentValues cv = new ContentValues();
		cv.put("campaignId", t.getCampaignId());
		cv.put("displayCount", t.getDisplayCount());
		cv.put("from1", t.getFrom());
		cv.put("clickCount", t.getClickCount());
		cv.put("fcClickCount", t.getFcClickCount());
		cv.put("fcCount", t.getFcCount());
		cv.put("tc", t.getTc());
		// -1 is also the value SQLiteDatabase.insert returns when it rejects a row, so a rejected
		// insert and one that throws look the same to the caller.
		long ret = -1;
		try {
			ret = getWritableDatabase().insert("FrequenceCap",
					null, cv);
		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public long update(ContentValues cv, String selection,
			String[] selectionArgs) {
		// Stays 0, meaning no rows changed, when the update throws.
		long ret = 0;
		try {
			ret = getWritableDatabase().update("FrequenceCap",
					cv, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getWritableDatabase().delete("FrequenceCap",
				selection, selectionArgs);
	}

	/**
	 * The row is found by the from argument, but from1 is rewritten to entity.getFrom(), so when
	 * the two differ the matched row changes source. String.valueOf turns a null from into the
	 * text "null", which matches only a row whose from1 holds that text.
	 */
	public void update(FrequenceCapEntity entity, String from) {
		ContentValues cv = new ContentValues();
		cv.put("campaignId", entity.getCampaignId());
		cv.put("displayCount", entity.getDisplayCount());
		cv.put("from1", entity.getFrom());
		cv.put("clickCount", entity.getClickCount());
		cv.put("fcClickCount", entity.getFcClickCount());
		cv.put("fcCount", entity.getFcCount());
		cv.put("tc", entity.getTc());
		this.update(cv, "campaignId="
				+ entity.getCampaignId() + " AND from1=?",
				new String[] { String.valueOf(from) });
	}

	/**
	 * The campaign id goes into the selection as literal text and the source is bound as an
	 * argument. Returns the first match, or null.
	 */
	public FrequenceCapEntity query(ApkAdEntity entity, String from) {
		String selection = "campaignId="
				+ entity.getCampaignid() + " AND from1=?";
		return query(selection, new String[] { String.valueOf(from) });
	}

	@Override
	public List<FrequenceCapEntity> query(String selection,
			String[] selectionArgs, String orderby) {
		Cursor c = getReadableDatabase().query("FrequenceCap",
				null, selection, selectionArgs, null, null, orderby);
		return getFrequenceCapEntityFromCursor(c);
	}

	/**
	 * Returns null when the cursor is null or when reading any column throws. On success the
	 * cursor is closed here, so callers must not use it afterwards.
	 */
	public static List<FrequenceCapEntity> getFrequenceCapEntityFromCursor(
			Cursor c) {
		try {
			if (c != null) {
				List<FrequenceCapEntity> list = new ArrayList<FrequenceCapEntity>(
						c.getCount());
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop is skipped and an empty list is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					FrequenceCapEntity entity = new FrequenceCapEntity();
					entity.setFrom(c.getString(c
							.getColumnIndexOrThrow("from1")));
					entity.setClickCount(c.getLong(c
							.getColumnIndexOrThrow("clickCount")));
					entity.setFcClickCount(c.getLong(c
							.getColumnIndexOrThrow("fcClickCount")));
					entity.setFcCount(c.getLong(c
							.getColumnIndexOrThrow("fcCount")));
					entity.setTc(c.getLong(c
							.getColumnIndexOrThrow("tc")));
					entity.setCampaignId(c.getLong(c
							.getColumnIndexOrThrow("campaignId")));
					entity.setDisplayCount(c.getInt(c
							.getColumnIndexOrThrow("displayCount")));
					list.add(entity);
					c.moveToNext();
				}
				c.close();
				return list;
			}
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	public List<FrequenceCapEntity> query(String selection,
			String[] selectionArgs, String orderby, int limit) {
		// SQLite takes the limit as text, so a limit of 5 becomes "5".
		Cursor c = getReadableDatabase().query("FrequenceCap",
				null, selection, selectionArgs, null, null, orderby,
				limit + "");
		return getFrequenceCapEntityFromCursor(c);
	}

	@Override
	public FrequenceCapEntity query(String selection, String[] selectionArgs) {
		// No ordering is given, so the "first" row is whichever one SQLite returns first.
		List<FrequenceCapEntity> entityList = query(selection, selectionArgs,
				null);
		if (entityList != null && entityList.size() > 0) {
			return entityList.get(0);
		}
		return null;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		// count(*) produces one row whose column 0 is the number of matching rows.
		String[] projection = {
				" count(*) "
		};
		Cursor c = getReadableDatabase().query("FrequenceCap",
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

	/**
	 * Removes the row of the entity's campaign with this source.
	 */
	public long delete(FrequenceCapEntity entity, String from) {
		// Unlike update and query, this binds both the campaign id and the source as arguments.
		String selection = "campaignId=? AND from1=?";
		return this.delete(selection, new String[] { String.valueOf(entity.getCampaignId()), String.valueOf(from) });
	}
}
