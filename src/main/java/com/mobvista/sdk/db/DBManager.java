package com.mobvista.sdk.db;

/**
 * 数据库管理
 */
public class DBManager {
}
