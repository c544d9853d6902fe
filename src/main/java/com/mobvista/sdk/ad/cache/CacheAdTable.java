/*
 * Holds the SQL that creates the cache table if it is absent. The id column is an AUTOINCREMENT
 * key that CacheAdManager's queries do not use.
 */
package com.mobvista.sdk.ad.cache;

/**
 * One cached ad response per ad type and placement, kept by CacheAdManager.
 */
public class CacheAdTable {
	public static final String SQL_CREATE_TABLE_CACHE_AD = "CREATE TABLE IF NOT EXISTS CacheAd ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, adType TEXT, from1 TEXT, content TEXT, "
			+ "time INTEGER, resourceCached INTEGER)";
}
