/*
 * Keeps the logged-in user's profile, current store details, booking option flags and a password
 * hash in one private SharedPreferences file. Each setter writes a single key with commit and
 * returns whether the write succeeded. Each getter reads that key with its own default. The phone
 * setter and getter both treat the literal text "null" as no phone. The password is never stored
 * as typed: setPwd keeps "salt:hash" from PBKDF2, and isPwd hashes a candidate with the stored
 * salt and compares the two strings.
 */
package com.dornelio.fasttao.im.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dornelio.fasttao.core.StringUtils;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SettingLoader {
	
	private static final String USERID = "userId";
	private static final String USERNAME = "username";
	private static final String USERIMAGE = "userhead";
	
	/**
	 * All keys share this one preferences file, opened in private mode on every call.
	 */
	private static final String CONFIG="settings";
	
	private static final String CURRENT_STORE_ID = "current_store_id";
	private static final String CURRENT_STORE_NAME = "current_store_name";
	private static final String CURRENT_STORE_OWNER_ROLEID = "current_store_owner_roleid";
	private static final String CURRENT_STORE_QRURL = "current_store_qrurl";
	private static final String CURRENT_STORE_QRIMG = "current_store_qrimg";
	private static final String CURRENT_PHONE = "current_phone";
	private static final String PAY_ON_LINE = "pay_on_line";
	private static final String CONSUME = "consume";
	private static final String SERVICE_TO_SHOP = "service_to_shop";
	private static final String SELECT_TIME = "select_time";
	private static final String SELECT_EMPLOYEE = "select_employee";
	private static final String USER_PASSWORD = "user_password";

	public static boolean setUserId(Context context, String userId){
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USERID, userId);
		// commit writes synchronously, so a true return means the value is on disk before the next
		// read.
		return editor.commit();
	}
	
	public static String getUserId(Context context){
		// A missing user id reads as an empty string, whereas a missing user name or head reads as
		// null, so callers must check each one differently.
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(USERID, "");
	}
	
	public static boolean setUserName(Context context, String username){
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USERNAME, username);
		return editor.commit();
	}
	
	public static String getUserName(Context context){
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(USERNAME, null);
	}
	
	public static boolean setUserHead(Context context, String head){
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USERIMAGE, head);
		return editor.commit();
	}
	
	public static String getUserHead(Context context){
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(USERIMAGE, null);
	}

    /**
     * 保存店铺id
     * @param context
     * @param currentStoreId
     * @return
     */
	public static boolean setCurrentStoreId(Context context, String currentStoreId) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CURRENT_STORE_ID, currentStoreId);
		return editor.commit();
	}
	public static String getCurrentStoreId(Context context){
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(CURRENT_STORE_ID, null);
	}
	
	public static boolean setCurrentStoreName(Context context, String currentStoreName) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CURRENT_STORE_NAME, currentStoreName);
		return editor.commit();
	}
	public static String getCurrentStoreName(Context context){
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(CURRENT_STORE_NAME, null);
	}
	
	public static boolean setCurretnStoreOwnerRoleId(Context context, String roleid) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CURRENT_STORE_OWNER_ROLEID, roleid);
		return editor.commit();
	}
	public static String getCurretnStoreOwnerRoleId(Context context){
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(CURRENT_STORE_OWNER_ROLEID, "0");
	}
	
	public static boolean setCurrentStoreQrUrl(Context context, String qrUrl) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CURRENT_STORE_QRURL, qrUrl);
		return editor.commit();
	}
	public static String getCurretnStoreQrUrl(Context context){
		// A missing QR url or QR image reads as an empty string.
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(CURRENT_STORE_QRURL, "");
	}
	
	public static boolean setCurrentSotreQrImg(Context context, String qrImg) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CURRENT_STORE_QRIMG, qrImg);
		return editor.commit();
	}
	public static String getCurrentSotreQrImg(Context context){
		return  context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getString(CURRENT_STORE_QRIMG, "");
	}
	
	public static boolean setCurrentPhone(Context context, String phone) {
		if(!StringUtils.isNull(phone)){
			// The text "null" in any letter case is refused: nothing is written and false is
			// returned, so any phone stored earlier is kept.
			if("null".equalsIgnoreCase(phone)){
				return false;
			}
		}
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CURRENT_PHONE, phone);
		return editor.commit();
	}
	public static String getCurrentPhone(Context context){
		String phone = context.getSharedPreferences(CONFIG,Context.MODE_PRIVATE).getString(CURRENT_PHONE, "");
		// A stored "null" reads back as an empty string, the same as no phone at all.
		if("null".equalsIgnoreCase(phone)){
			return "";
		}
		return phone;
	}
	
	public static boolean setPayOnLine(Context context, boolean pay) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PAY_ON_LINE, pay);
		return editor.commit();
	}
	
	public static boolean isPayOnLine(Context context){
		return context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getBoolean(PAY_ON_LINE, false);
	}
	
	public static boolean setConsume(Context context, boolean consume) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(CONSUME, consume);
		return editor.commit();
	}
	
	public static boolean isConsume(Context context){
		return context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getBoolean(CONSUME, false);
	}
	
	public static boolean setServiceToShop(Context context, boolean toshop) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SERVICE_TO_SHOP, toshop);
		return editor.commit();
	}
	
	public static boolean isServiceToShop(Context context){
		return context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getBoolean(SERVICE_TO_SHOP, false);
	}
	
	public static boolean setSelectTime(Context context, boolean selectTime) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SELECT_TIME, selectTime);
		return editor.commit();
	}
	
	public static boolean isSelectTime(Context context){
		return context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getBoolean(SELECT_TIME, false);
	}
	
	public static boolean setSelectEmployee(Context context,boolean isChecked) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SELECT_EMPLOYEE, isChecked);
		return editor.commit();
	}
	
	public static boolean isSelectEmployee(Context context){
		return context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getBoolean(SELECT_EMPLOYEE, false);
	}
	
	public static boolean setPwd(Context context, String user_password) {
		SharedPreferences preferences = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Passing null as stored makes pwdHash draw a fresh random salt, so setting the same
		// password twice gives two different stored strings.
		editor.putString(USER_PASSWORD, pwdHash(user_password, null));
		return editor.commit();
	}
	public static String getPwd(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE)
				.getString(USER_PASSWORD, null);
	}

	/** Whether the typed password is the one that setPwd kept (as a salted hash). */
	public static boolean isPwd(Context context, String pwd) {
		String stored = getPwd(context);
		// Reusing the salt from the stored string makes a matching password produce exactly the
		// stored text. When nothing is stored, or the hash cannot be computed, this returns false.
		return stored != null && stored.equals(pwdHash(pwd, stored));
	}

	/** A password's kept form, "salt:hash" (PBKDF2), with the salt of stored, or a new one when stored is null. */
	private static String pwdHash(String pwd, String stored) {
		try {
			byte[] salt = new byte[16];
			// Base64 output never contains ':', so the first colon separates the salt from the
			// hash. The check needs at least one character before the colon, and without one a
			// fresh salt is drawn.
			if (stored != null && stored.indexOf(':') > 0) {
				salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
			} else {
				new SecureRandom().nextBytes(salt);
			}
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 160)).getEncoded();
			// A 16-byte salt encodes to 24 Base64 characters and the 20-byte hash to 28, so a
			// stored value is 53 characters in all.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			// A failure here, such as a null pwd or a malformed stored salt, gives null. isPwd
			// then returns false, and setPwd writes null.
			return null;
		}
	}
	

}
