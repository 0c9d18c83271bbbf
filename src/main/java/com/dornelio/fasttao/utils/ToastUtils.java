/*
 * Static helpers that show a Toast with the given text; toast is gated by isShow, which is always
 * true, while showShort and showLong show unconditionally with the short and long durations.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils extends Toast {

	private static final boolean isShow = true;
	
	
	public ToastUtils(Context context) {
		super(context);
	}

	// 输出Toast的方法封装
		public static void toast(Context content, String text) {
			if (isShow)
			Toast.makeText(content, text, Toast.LENGTH_SHORT).show();
		}
		
		public static void showShort(Context context , String text){
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
		
		public static void showLong(Context context , String text){
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
}
