/*
 * Saves and reads the user's login data and a few flags in the preference file named
 * USER_PREFERENCE: every method first calls CustomPreference.ensureIntializePreference with the
 * caller's context and that name, then saves or reads one key. Reads fall back to defaults when a
 * key is absent: null for strings, 1 for sex, false for the remember-password, logout and
 * voucher-limit flags, and true for first login. The id, token and secret getters return null
 * rather than an empty string. cleanUserInfo resets the user fields and both tokens but keeps the
 * remember-password, first-login and logout flags.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dornelio.fasttao.bean.User;

public class UserManager {

	/**
	 * Not final; SharedPreferencesHelper copies this name at its own class initialisation, so both
	 * helpers agree only while it keeps its initial value.
	 */
	public static String USER_PREFERENCE = "user_preference";
	public static String USER_Token = "user_token";
	public final static String CHECK_GOODS_NAME = "check_goods_name";
	public final static String CHECK_GOODS_POS = "check_goods_pos";
	
	
	private static final String KEY_PWD = "password";
	private static final String KEY_NIKENAME = "nike_name";
	private static final String KEY_USERID = "user_id";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_SEX = "sex";
	private static final String KEY_HEADIMG = "headimg";
	
	private static final String  USER_Token_Secret = "oauth_token_secret";
	
	
	private static final String KEY_REMEBER_PWD="remeber_pwd";
	private static final String KEY_FIRST="first";
	private static final String KEY_LOGOUT="logout";
	
	
	/**
	 * A null user saves nothing but still initialises the preference.
	 */
	public static void saveUserInfo(Context context, User info) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		if (info != null) {
			CustomPreference.save(KEY_PWD, info.getPWD());
			CustomPreference.save(KEY_NIKENAME, info.getUsername());
			CustomPreference.save(KEY_USERID, info.getUID());
			CustomPreference.save(KEY_ADDRESS, info.getADDRESS());
			CustomPreference.save(KEY_SEX, info.getSEX());
			CustomPreference.save(KEY_HEADIMG, info.getHEADIMG());
		}
	}

	public static User getUserinfo(Context context) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		User info = new User();
		info.setPWD(CustomPreference.read(KEY_PWD, null));
		info.setUsername(CustomPreference.read(KEY_NIKENAME, null));
		info.setUID(CustomPreference.read(KEY_USERID, null));
		info.setADDRESS(CustomPreference.read(KEY_ADDRESS, null));
		// Sex defaults to 1, the same value cleanUserInfo writes back.
		info.setSEX(CustomPreference.read(KEY_SEX,1));
		info.setHEADIMG(CustomPreference.read(KEY_HEADIMG,null));
		// No stored user id means no user: callers get null rather than a User with blank fields,
		// even when other keys are set.
		info = TextUtils.isEmpty(info.getUID()) ? null : info;
		return info;

	}
	
	
	
	public static void saveUserId(Context context, String userid) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// A null id is skipped, so this cannot clear a stored id; cleanUserInfo is the method that
		// writes null to it.
		if (userid != null) {
			CustomPreference.save(KEY_USERID, userid);
		}
	}

	public static String getUserId(Context context) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		User info = new User();
		// The User only holds the read value; the result equals the stored string except that an
		// empty one becomes null, e.g. "" gives null and "42" gives "42".
		info.setToken(CustomPreference.read(KEY_USERID, null));
		info = TextUtils.isEmpty(info.getToken()) ? null : info;
		return info != null ? info.getToken() : null;

	}
	
	public static void saveUserToken(Context context, String token) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// As with saveUserId, a null token is skipped and the old value stays.
		if (token != null) {
			CustomPreference.save(USER_Token, token);
		}
	}

	public static String getUserToken(Context context) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		User info = new User();
		info.setToken(CustomPreference.read(USER_Token, null));
		info = TextUtils.isEmpty(info.getToken()) ? null : info;
		return info != null ? info.getToken() : null;

	}
	
	public static void saveUserTokenSecret(Context context, String token) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		if (token != null) {
			CustomPreference.save(USER_Token_Secret, token);
		}
	}

	public static String getUserTokenSecret(Context context) {

		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		User info = new User();
		info.setToken(CustomPreference.read(USER_Token_Secret, null));
		info = TextUtils.isEmpty(info.getToken()) ? null : info;
		return info != null ? info.getToken() : null;

	}
	
	/**
	 * 获取是否记住密码
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getRemeberPwd(Context context) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// An absent key reads as false, so remembering the password stays off until
		// saveRemeberPwd(context, true) runs.
		return CustomPreference.read(KEY_REMEBER_PWD, false);
	}

	/**
	 * 保存是否记住密码
	 * 
	 * @param context
	 * @param value
	 */
	public static void saveRemeberPwd(Context context, boolean value) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		CustomPreference.save(KEY_REMEBER_PWD, value);
	}
	
	/**
	 * 获取是否是第一次登陆
	 * 
	 * @param context
	 */
	public static boolean getFirstLogin(Context context) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// An absent key reads as true, so every install counts as a first login until
		// saveFirstLogin(context, false) is called.
		return CustomPreference.read(KEY_FIRST, true);
	}
	
	/**
	 * 保存是否是第一次登陆
	 * 
	 * @param context
	 * @param value
	 */
	public static void saveFirstLogin(Context context, boolean value) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		CustomPreference.save(KEY_FIRST, value);
	}
	

	/**
	 * 获取是否是退出登陆
	 * 
	 * @param context
	 */
	public static boolean getLogout(Context context) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		return CustomPreference.read(KEY_LOGOUT, false);
	}
	
	/**
	 * 保存是否是退出登陆
	 * 
	 * @param context
	 * @param value
	 */
	public static void saveLogout(Context context, boolean value) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		CustomPreference.save(KEY_LOGOUT, value);
	}
	
	
	/**
	 * Key for a boolean flag, read with default false and also written by cleanUserInfo.
	 */
	private final static String LIMIT_COUNT = "limit_count_voucher";
	 public static boolean getLimitVoucherCount(Context context){
		 CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
			return CustomPreference.read(LIMIT_COUNT, false);
	 }
	 
	 public static void saveLimitVoucherCount(Context context,boolean value){
		 CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
			CustomPreference.save(LIMIT_COUNT, value);
	 }
	 
	public static void cleanUserInfo(Context context) {
		CustomPreference.ensureIntializePreference(context, USER_PREFERENCE);
		// Strings are written as null and sex as 1, the same defaults the readers fall back to.
		CustomPreference.save(KEY_NIKENAME, null);
		CustomPreference.save(KEY_PWD, null);
		CustomPreference.save(KEY_USERID, null);
		CustomPreference.save(KEY_ADDRESS, null);
		CustomPreference.save(KEY_SEX, 1);
		CustomPreference.save(KEY_HEADIMG, null);
		CustomPreference.save(USER_Token, null);
		CustomPreference.save(USER_Token_Secret, null);
		CustomPreference.save(LIMIT_COUNT, null);
	}


	
}
