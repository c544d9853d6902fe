/*
 * Process-wide helper for agent.db. getInstance creates it once, so every table operator works
 * through this one helper. At version 1, onDatabaseCreate creates both tables, and no upgrade
 * steps are defined.
 */
package com.mobvista.framework.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbHelper;

/**
 * The agent's own database: the AgentLog rows waiting for upload and the CrashLog rows.
 */
public class AgentDBHelper extends BaseDbHelper {
	private static AgentDBHelper mInstance;

	/**
	 * synchronized, so two threads making the first call at the same time still get a single
	 * instance. Only the first caller's context is passed to BaseDbHelper; later contexts are
	 * ignored.
	 */
	public static synchronized AgentDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AgentDBHelper(context);
		}
		return mInstance;
	}

	private AgentDBHelper(Context context) {
		super(context);
	}

	@Override
	protected String getDatabaseName() {
		return "agent.db";
	}

	@Override
	protected int getDatabaseVersion() {
		return 1;
	}

	@Override
	public void onDatabaseCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids only grow and are never reused after deletes, so ordering by id gives
		// insertion order.
		db.execSQL("CREATE TABLE AgentLog (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "category TEXT, action TEXT, label TEXT, value TEXT)");
		db.execSQL("CREATE TABLE CrashLog (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT)");
	}

	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
