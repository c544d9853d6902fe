package com.mobvista.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbOperator;
import com.mobvista.framework.agent.entity.AgentLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The event logs waiting for upload, in the AgentLog table.
 */
public class AgentLogOperator extends BaseDbOperator<AgentLog> {
	/** The most rows sent in one upload. */
	private static final int BATCH_SIZE = 50;

	public AgentLogOperator(Context context) {
		super(context);
	}

	private SQLiteDatabase getDatabase() {
		return AgentDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	/** True when the row was stored. */
	public boolean insert(String category, String action, String label, String value) {
		AgentLog log = new AgentLog();
		log.setCategory(category);
		log.setAction(action);
		log.setLabel(label);
		log.setValue(value);
		return insert(log) != -1;
	}

	public int getCount() {
		return getCount(null, null);
	}

	/** The oldest stored rows, at most one batch: the rows to upload next. */
	public List<AgentLog> queryLast() {
		return query(null, null, "id", BATCH_SIZE);
	}

	public void deleteByIDs(int[] ids) {
		for (int id : ids) {
			delete("id=?", new String[] { String.valueOf(id) });
		}
	}

	@Override
	public long insert(AgentLog t) {
		ContentValues cv = new ContentValues();
		cv.put("category", t.getCategory());
		cv.put("action", t.getAction());
		cv.put("label", t.getLabel());
		cv.put("value", t.getValue());
		return getDatabase().insert("AgentLog", null, cv);
	}

	@Override
	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		return getDatabase().update("AgentLog", cv, selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getDatabase().delete("AgentLog", selection, selectionArgs);
	}

	@Override
	public List<AgentLog> query(String selection, String[] selectionArgs, String orderby) {
		return read(getDatabase().query("AgentLog", null, selection, selectionArgs, null, null,
				orderby));
	}

	@Override
	public List<AgentLog> query(String selection, String[] selectionArgs, String orderby, int limit) {
		return read(getDatabase().query("AgentLog", null, selection, selectionArgs, null, null,
				orderby, String.valueOf(limit)));
	}

	@Override
	public AgentLog query(String selection, String[] selectionArgs) {
		List<AgentLog> list = query(selection, selectionArgs, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		Cursor c = getDatabase().query("AgentLog", new String[] { "count(*)" }, selection,
				selectionArgs, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static List<AgentLog> read(Cursor c) {
		List<AgentLog> list = new ArrayList<AgentLog>();
		try {
			while (c.moveToNext()) {
				AgentLog log = new AgentLog();
				log.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				log.setCategory(c.getString(c.getColumnIndexOrThrow("category")));
				log.setAction(c.getString(c.getColumnIndexOrThrow("action")));
				log.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
				log.setValue(c.getString(c.getColumnIndexOrThrow("value")));
				list.add(log);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
