/*
 * Each method here runs one SQLite call on the table named at construction, using the shared
 * AgentDBHelper database. The query methods turn cursors into entities through the subclass's
 * readRow. Subclasses build the ContentValues and map rows; this class owns the cursors and closes
 * every one it opens.
 */
package com.mobvista.framework.agent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one table of the agent database; subclasses map a row to an entity.
 */
abstract class AgentTableOperator<T> extends BaseDbOperator<T> {
	private final String mTable;

	AgentTableOperator(Context context, String table) {
		super(context);
		mTable = table;
	}

	/** The entity for the cursor's current row. */
	protected abstract T readRow(Cursor c);

	/**
	 * Returns the new row id, or -1 when SQLite could not insert the row.
	 */
	protected long insert(ContentValues cv) {
		return getDatabase().insert(mTable, null, cv);
	}

	private SQLiteDatabase getDatabase() {
		// The database is looked up on every call rather than stored in a field.
		return AgentDBHelper.getInstance(getContext()).getWritableDatabase();
	}

	/**
	 * A null selection matches every row, so this counts the whole table.
	 */
	public int getCount() {
		return getCount(null, null);
	}

	@Override
	public long update(ContentValues cv, String selection, String[] selectionArgs) {
		return getDatabase().update(mTable, cv, selection, selectionArgs);
	}

	@Override
	public long delete(String selection, String[] selectionArgs) {
		// Returns the number of rows removed; with a null selection, SQLite deletes every row.
		return getDatabase().delete(mTable, selection, selectionArgs);
	}

	@Override
	public List<T> query(String selection, String[] selectionArgs, String orderby) {
		return read(getDatabase().query(mTable, null, selection, selectionArgs, null, null, orderby));
	}

	@Override
	public List<T> query(String selection, String[] selectionArgs, String orderby, int limit) {
		// The limit is passed to SQL as text. A limit of 1 with orderby "id" gives the oldest row.
		return read(getDatabase().query(mTable, null, selection, selectionArgs, null, null,
				orderby, String.valueOf(limit)));
	}

	@Override
	public T query(String selection, String[] selectionArgs) {
		// orderby is null, so the first match comes in whatever order SQLite returns rows. Returns
		// null when nothing matches.
		List<T> list = query(selection, selectionArgs, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		Cursor c = getDatabase().query(mTable, new String[] { "count(*)" }, selection,
				selectionArgs, null, null, null);
		try {
			// count(*) yields one row; 0 is the fallback if the cursor has none.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private List<T> read(Cursor c) {
		List<T> list = new ArrayList<T>();
		try {
			// A fresh cursor sits before the first row, so moveToNext visits every row in turn. An
			// empty cursor gives an empty list.
			while (c.moveToNext()) {
				list.add(readRow(c));
			}
		} finally {
			// The cursor is closed in finally, so it is closed even when readRow throws.
			c.close();
		}
		return list;
	}
}
