/*
 * Opens the local database file and creates the single commodity table on first use; on a version
 * change the table is dropped and recreated, so cached rows are discarded rather than migrated.
 */
package com.dornelio.fasttao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地业务缓存数据库（扫描过的商品）
 */
public class CommonDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "fasttao_common.db";
	private static final int DATABASE_VERSION = 1;

	// BusinessCache 按位置读取：0-8 为插入的列，9 为未插入的整型列
	private static final String COMMODITY_TABLE_CREATE = "CREATE TABLE commodity ("
			+ "NAME TEXT, "
			+ "CLASSIFY TEXT, "
			+ "UNITPRICE TEXT, "
			+ "INVENTORY TEXT, "
			+ "PRICE TEXT, "
			+ "DESCRIBE TEXT, "
			+ "BUSIMAGE TEXT, "
			+ "COMPANY TEXT, "
			+ "UPDATEDATA TEXT, "
			+ "ISCHECK INTEGER DEFAULT 0);";

	public CommonDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(COMMODITY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first keeps onCreate's plain CREATE TABLE from failing because the table
		// already exists.
		db.execSQL("DROP TABLE IF EXISTS commodity");
		onCreate(db);
	}
}
