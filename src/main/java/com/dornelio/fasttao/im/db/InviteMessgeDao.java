/*
 * Removes stored invite rows by sender through the shared DbOpenHelper instance.
 */
package com.dornelio.fasttao.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 删除来自该用户的邀请消息
	 * 
	 * @param from
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The sender is bound as an argument and matched literally; nothing happens when the
			// database is not open.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?",
					new String[] { from });
		}
	}
}
