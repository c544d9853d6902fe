package com.mobvista.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbOperator;
import com.mobvista.framework.agent.entity.CrashLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The crash logs waiting for upload, in the CrashLog table.
 */
public class CrashLogOperator extends BaseDbOperator<CrashLog> {

	public CrashLogOperator(Context context) {
		super(context);
	}

	private SQLiteDatabase getDatabase() {
		return AgentDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	/** True when the row was stored. */
	public boolean insert(String log) {
		CrashLog crash = new CrashLog();
		crash.setLog(log);
		return insert(crash) != -1;
	}

	public int getCount() {
		return getCount(null, null);
	}

	/** The oldest stored crash, or null. */
	public CrashLog queryOne() {
		List<CrashLog> list = query(null, null, "id", 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteByID(int id) {
		delete("id=?", new String[] { String.valueOf(id) });
	}

	@Override
	public long insert(CrashLog t) {
		ContentValues cv = new ContentValues();
		cv.put("log", t.getLog());
		return getDatabase().insert("CrashLog", null, cv);
	}

	@Override
	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		return getDatabase().update("CrashLog", cv, selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		return getDatabase().delete("CrashLog", selection, selectionArgs);
	}

	@Override
	public List<CrashLog> query(String selection, String[] selectionArgs, String orderby) {
		return read(getDatabase().query("CrashLog", null, selection, selectionArgs, null, null,
				orderby));
	}

	@Override
	public List<CrashLog> query(String selection, String[] selectionArgs, String orderby, int limit) {
		return read(getDatabase().query("CrashLog", null, selection, selectionArgs, null, null,
				orderby, String.valueOf(limit)));
	}

	@Override
	public CrashLog query(String selection, String[] selectionArgs) {
		List<CrashLog> list = query(selection, selectionArgs, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		Cursor c = getDatabase().query("CrashLog", new String[] { "count(*)" }, selection,
				selectionArgs, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static List<CrashLog> read(Cursor c) {
		List<CrashLog> list = new ArrayList<CrashLog>();
		try {
			while (c.moveToNext()) {
				CrashLog crash = new CrashLog();
				crash.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				crash.setLog(c.getString(c.getColumnIndexOrThrow("log")));
				list.add(crash);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
