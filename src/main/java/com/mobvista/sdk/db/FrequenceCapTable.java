/*
 * IF NOT EXISTS makes the statement harmless when the table already exists. id is the only key, so
 * campaignId and from1 may repeat.
 */
package com.mobvista.sdk.db;

/**
 * Display and click counts per campaign and source, read and written by FrequenceCapOperator.
 */
public class FrequenceCapTable {
	public static final String SQL_CREATE_TABLE_FREQUENCE_CAP = "CREATE TABLE IF NOT EXISTS FrequenceCap ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, campaignId INTEGER, from1 TEXT, "
			+ "displayCount INTEGER, clickCount INTEGER, fcClickCount INTEGER, fcCount INTEGER, tc INTEGER)";
}
