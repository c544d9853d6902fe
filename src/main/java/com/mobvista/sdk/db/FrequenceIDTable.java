/*
 * IF NOT EXISTS makes it repeatable; nothing in the schema keeps one row per campaignId.
 */
package com.mobvista.sdk.db;

/**
 * Campaign id to package name pairs, read and written by FrequenceIDOperator.
 */
public class FrequenceIDTable {
	public static final String SQL_CREATE_TABLE_FREQUENCE_ID = "CREATE TABLE IF NOT EXISTS FrequenceID ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, campaignId INTEGER, packageName TEXT)";
}
