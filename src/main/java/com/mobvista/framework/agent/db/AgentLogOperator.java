/*
 * Queue of event rows: each event is inserted as one row, read back oldest first in batches of at
 * most fifty, and deleted by id once handled. The column mapping in insert(AgentLog) and readRow
 * must match the AgentLog table created in AgentDBHelper.
 */
package com.mobvista.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mobvista.framework.agent.entity.AgentLog;

import java.util.List;

/**
 * The event logs waiting for upload, in the AgentLog table.
 */
public class AgentLogOperator extends AgentTableOperator<AgentLog> {
	/** The most rows sent in one upload. */
	private static final int BATCH_SIZE = 50;

	public AgentLogOperator(Context context) {
		super(context, "AgentLog");
	}

	/** True when the row was stored. */
	public boolean insert(String category, String action, String label, String value) {
		AgentLog log = new AgentLog();
		log.setCategory(category);
		log.setAction(action);
		log.setLabel(label);
		log.setValue(value);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why the result
		// is compared with -1.
		return insert(log) != -1;
	}

	/** The oldest stored rows, at most one batch: the rows to upload next. */
	public List<AgentLog> queryLast() {
		// No filter, ordered by ascending id, at most 50 rows. Example: with 120 rows stored, this
		// returns the 50 oldest, and it keeps returning those same rows until they are deleted.
		return query(null, null, "id", BATCH_SIZE);
	}

	public void deleteByIDs(int[] ids) {
		// One DELETE runs per id. An id with no row removes nothing, and an empty array does
		// nothing.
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
		// id is left out so that SQLite assigns it.
		return insert(cv);
	}

	@Override
	protected AgentLog readRow(Cursor c) {
		AgentLog log = new AgentLog();
		// getColumnIndexOrThrow throws if a column is absent. The query methods always select
		// every column, so all five are present.
		log.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		log.setCategory(c.getString(c.getColumnIndexOrThrow("category")));
		log.setAction(c.getString(c.getColumnIndexOrThrow("action")));
		log.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
		log.setValue(c.getString(c.getColumnIndexOrThrow("value")));
		return log;
	}
}
