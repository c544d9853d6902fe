/*
 * Queue of crash reports handled one at a time: insert stores the text, queryOne returns the
 * oldest row by id, and deleteByID removes it once it has been handled. insert(CrashLog) and
 * readRow map the single log column of the CrashLog table.
 */
package com.mobvista.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mobvista.framework.agent.entity.CrashLog;

import java.util.List;

/**
 * The crash logs waiting for upload, in the CrashLog table.
 */
public class CrashLogOperator extends AgentTableOperator<CrashLog> {

	public CrashLogOperator(Context context) {
		super(context, "CrashLog");
	}

	/** True when the row was stored. */
	public boolean insert(String log) {
		CrashLog crash = new CrashLog();
		crash.setLog(log);
		// -1 from SQLite means the row was not stored.
		return insert(crash) != -1;
	}

	/** The oldest stored crash, or null. */
	public CrashLog queryOne() {
		// Unlike query(selection, args), which passes no order, this orders by id, so the oldest
		// report comes first.
		List<CrashLog> list = query(null, null, "id", 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteByID(int id) {
		// An id with no row removes nothing.
		delete("id=?", new String[] { String.valueOf(id) });
	}

	@Override
	public long insert(CrashLog t) {
		ContentValues cv = new ContentValues();
		cv.put("log", t.getLog());
		return insert(cv);
	}

	@Override
	protected CrashLog readRow(Cursor c) {
		CrashLog crash = new CrashLog();
		crash.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		crash.setLog(c.getString(c.getColumnIndexOrThrow("log")));
		return crash;
	}
}
