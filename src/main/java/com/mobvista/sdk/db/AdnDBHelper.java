/*
 * Owns the one SQLite database, "adn.db", that the FrequenceCap, FrequenceID and CacheAd tables
 * share, and operators reach it through getInstance. Creating the database builds all three
 * tables. An upgrade from any older version drops and rebuilds only FrequenceCap and CacheAd,
 * losing their rows.
 */
package com.mobvista.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.framework.common.db.BaseDbHelper;
import com.mobvista.sdk.ad.cache.CacheAdTable;

/**
 * 数据库集合
 *
 */
public class AdnDBHelper extends BaseDbHelper {

	private static AdnDBHelper mInstance;

	/**
	 * Synchronized lazy creation, so threads that call this at the same time all get one instance.
	 * The Context from the first call is the one kept.
	 */
	public static synchronized AdnDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AdnDBHelper(context);
		}
		return mInstance;
	}

	private final String DATABASE_NAME = "adn.db";
	private final int DATABASE_VERSION = 7;

	@Override
	protected String getDatabaseName() {
		return DATABASE_NAME;
	}

	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	private AdnDBHelper(Context context) {
		super(context);
	}

	@Override
	public void onDatabaseCreate(SQLiteDatabase db) {
		db.execSQL(FrequenceCapTable.SQL_CREATE_TABLE_FREQUENCE_CAP);
		db.execSQL(FrequenceIDTable.SQL_CREATE_TABLE_FREQUENCE_ID);
		db.execSQL(CacheAdTable.SQL_CREATE_TABLE_CACHE_AD);
	}

	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The upgrade ignores oldVersion and newVersion, and FrequenceID keeps its rows.
		db.execSQL("drop table FrequenceCap");
		db.execSQL(FrequenceCapTable.SQL_CREATE_TABLE_FREQUENCE_CAP);
		db.execSQL("drop table CacheAd");
		db.execSQL(CacheAdTable.SQL_CREATE_TABLE_CACHE_AD);
	}

}
