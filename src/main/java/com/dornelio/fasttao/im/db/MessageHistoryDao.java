/*
 * Reads and writes the message-history table of the current user's database, which DbOpenHelper
 * opens. Each row stores a contact's username, nick, head, user id and store id, and maps to and
 * from a User bean. Writes either replace the whole table or add one row, and reads filter by user
 * id and return contacts keyed by username.
 */
package com.dornelio.fasttao.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornelio.fasttao.bean.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryDao {

	public static final String TABLE_NAME = "message_history";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEAD = "head";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_STORE_ID = "storeid";
	public static final String COLUMN_NAME_ID = "username";

	private DbOpenHelper dbHelper;

	/**
	 * @param context
	 */
	public MessageHistoryDao(Context context) {
		// The helper is fixed at construction, so a DAO made before a user switch keeps using the
		// previous user's database.
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友list
	 * 
	 * @param contactList
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Every row is removed first, including rows with other user ids, so the table ends up
			// holding exactly contactList.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_HEAD, user.getHeader());
				values.put(COLUMN_USER_ID, user.getUID());
				values.put(COLUMN_STORE_ID, user.getStoreid());
				// A null nick is left out, so the column stays NULL for that row.
				if (user.getNick() != null)
					values.put(COLUMN_NAME_NICK, user.getNick());
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 获取好友list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			// comparing with NULL never matches a row
			if (uid == null) {
				return users;
			}
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_USER_ID + "=?", new String[] { uid });
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
				String head = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_HEAD));
				String storeid = cursor.getString(cursor
						.getColumnIndex(COLUMN_STORE_ID));
				String userid = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_ID));
				User user = new User();
				user.setUsername(username);
				user.setNick(nick);
				user.setHeader(head);
				user.setStoreid(storeid);
				user.setUID(userid);
				// Rows that share a username collapse into one entry, and the row the cursor
				// returns last wins.
				users.put(username, user);
			}
			cursor.close();
			return users;
		}
		return users;
	}

	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row with this username, whatever its user id.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { username });
		}
	}

	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());

		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());

		values.put(COLUMN_NAME_HEAD, user.getHeader());
		values.put(COLUMN_STORE_ID, user.getStoreid());
		values.put(COLUMN_USER_ID, user.getUID());
		values.put(COLUMN_NAME_HEAD, user.getHeader());

		if (db.isOpen()) {
			// The table has no primary key, so saving the same contact twice adds a second row;
			// getContactList then shows only one of them.
			db.insert(TABLE_NAME, null, values);
		}
	}
}
