/*
 * Reads message settings from the UserManager.USER_PREFERENCE file. getInstance builds a new
 * object on every call rather than sharing one.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息设置。
 */
public class PreferenceUtils {

	private static final String KEY_SETTING_MSG_SPEAKER = "setting_msg_speaker";

	private final SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(UserManager.USER_PREFERENCE, Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(Context context) {
		return new PreferenceUtils(context);
	}

	/** 是否用扬声器播放语音消息，默认是 */
	public boolean getSettingMsgSpeaker() {
		// Returns true when the key was never written.
		return preferences.getBoolean(KEY_SETTING_MSG_SPEAKER, true);
	}
}
