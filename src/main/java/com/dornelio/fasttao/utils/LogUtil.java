/*
 * Thin wrappers over android.util.Log that always use the FASTTAO tag and print only while isDebug
 * is true; each level has a message-only form and a message-plus-Throwable form.
 */
package com.dornelio.fasttao.utils;

import android.util.Log;

/**
 * 自定义日志打印
 */
public class LogUtil {

	private final static String TAG = "FASTTAO";
	/** 是否输出日志的标志变量 */
	public static boolean isDebug = true;

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	public static void v(String msg, Throwable tr) {
		if (isDebug)
			Log.v(TAG, msg, tr);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable tr) {
		if (isDebug)
			Log.d(TAG, msg, tr);
	}

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void i(String msg, Throwable tr) {
		if (isDebug)
			Log.i(TAG, msg, tr);
	}

	public static void w(String msg) {
		if (isDebug)
			Log.w(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		if (isDebug)
			Log.w(TAG, msg, tr);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		if (isDebug)
			Log.e(TAG, msg, tr);
	}
}
