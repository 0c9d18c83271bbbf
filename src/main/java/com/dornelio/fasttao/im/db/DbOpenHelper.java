/*
 * Opens a SQLite database per logged-in user, named after the user name that FastTaoApplication
 * reports. It creates a table of friend invitations, a table "uers" and the message-history table
 * that MessageHistoryDao uses. getInstance keeps one helper and builds a new one whenever the
 * current user's database name no longer matches.
 */
package com.dornelio.fasttao.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dornelio.android.fasttao.FastTaoApplication;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "DbOpenHelper";

	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ "new_friends_msgs" + " ("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username" + " TEXT, "
			+ "reason" + " TEXT, "
			+ "status" + " INTEGER, "
			+ "isInviteFromMe" + " INTEGER, "
			+ "time" + " TEXT); ";

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ "uers" + " ("
			+ "nick" + " TEXT, "
			+ "username" + " TEXT PRIMARY KEY);";

	private static final String HISTORY_MESSEGE = "CREATE TABLE "
			+ MessageHistoryDao.TABLE_NAME + " ("
			+ MessageHistoryDao.COLUMN_NAME_NICK + " TEXT, "
			+ MessageHistoryDao.COLUMN_NAME_HEAD + " TEXT, "
			+ MessageHistoryDao.COLUMN_USER_ID + " TEXT, "
			+ MessageHistoryDao.COLUMN_STORE_ID + " TEXT, "
			+ MessageHistoryDao.COLUMN_NAME_ID + " TEXT );";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		// Example: a helper opened as "u1_demo.db" is replaced when the user name becomes "u2",
		// because the name check now gives "u2_demo.db".
		if (instance == null || !getUserDatabaseName().equals(instance.getDatabaseName())) {
			// The application context keeps the cached helper from holding an Activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		String name = FastTaoApplication.getInstance().getUserName();
		Log.e("DbOpenHelper", "name " + name);
		// The file name is the user name plus "_demo.db", so a null user name gives
		// "null_demo.db".
		return FastTaoApplication.getInstance().getUserName() + "_demo.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(HISTORY_MESSEGE);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all three tables and creates them again, so stored rows are
		// lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + MessageHistoryDao.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS uers");
		db.execSQL("DROP TABLE IF EXISTS new_friends_msgs");
		onCreate(db);
	}

}
