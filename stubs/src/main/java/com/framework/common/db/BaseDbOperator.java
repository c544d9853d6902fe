// Replacement for the outside library class com.framework.common.db.BaseDbOperator, which no
// registry serves: a small working version with the members this project calls.
package com.framework.common.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

/**
 * Reads and writes the rows of one table as entities of type T.
 */
public abstract class BaseDbOperator<T> {
	private final Context mContext;

	public BaseDbOperator(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract long insert(T t);

	public abstract long update(ContentValues cv, String selection, String[] selectionArgs);

	public abstract long delete(String selection, String[] selectionArgs);

	public abstract List<T> query(String selection, String[] selectionArgs, String orderby);

	public abstract List<T> query(String selection, String[] selectionArgs, String orderby, int limit);

	public abstract T query(String selection, String[] selectionArgs);

	public abstract int getCount(String selection, String[] selectionArgs);
}
