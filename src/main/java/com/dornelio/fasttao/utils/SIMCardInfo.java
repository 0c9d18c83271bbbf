/*
 * Gets the device's line number through TelephonyManager. The value may be null or empty, and a
 * missing permission is turned into null.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本机SIM卡信息。
 */
public class SIMCardInfo {

	private final TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 本机号码，取不到（或没有权限）时为null */
	public String getNativePhoneNumber() {
		try {
			// The system may also return null or "" when the SIM doesn't store a number.
			return telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}
