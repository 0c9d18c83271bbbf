/*
 * Gives static access to one private SharedPreferences file, named by UserManager.USER_PREFERENCE,
 * opened through the FastTaoApplication instance on first use and then cached. The write methods
 * ignore their Context argument and take a fresh Editor each time, keeping it in mEditor. They
 * commit synchronously, so the value is on disk when they return; getEditor hands out whichever
 * editor was stored last.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornelio.android.fasttao.FastTaoApplication;

public class SharedPreferencesHelper {

	private static SharedPreferences mSharedPreferences;

	private static SharedPreferences.Editor mEditor;

	

    /**
     * Copied once when this class initialises; UserManager.USER_PREFERENCE is not final, so a
     * later change to it is not seen here.
     */
    public static final String APP_SHARD = UserManager.USER_PREFERENCE;

    /**
     * get the default SharedPreferences
     * @return
     */
    public static SharedPreferences getSharedPreferences() {
        if(mSharedPreferences == null) {
            mSharedPreferences = FastTaoApplication.getInstance().getSharedPreferences(
                    APP_SHARD, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * get the Editor
     * @return
     */
    public static SharedPreferences.Editor getEditor() {
        if(mEditor == null) {
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }

    public static void writeData(Context context, String key, boolean value) {
        mEditor = getSharedPreferences().edit();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public static void writeData(Context context, String key, String value) {
        mEditor = getSharedPreferences().edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public static void writeIntData(Context context, String key, int value) {
        mEditor = getSharedPreferences().edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }
}
