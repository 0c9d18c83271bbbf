/*
 * Turns emoticon codes in a text into image spans. For each code in CODES, every occurrence gets
 * an ImageSpan with the drawable at the same index in ICONS. CODES and ICONS must therefore keep
 * the same length and order. Spans already present on a Spanned input are copied into the result
 * by the SpannableString constructor.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dornelio.android.fasttao.R;

/**
 * 把文字中的表情代码（环信的 "[):]"、"[:D]"…，对应 ee_1..ee_35）换成表情图片。
 */
public class SmileUtils {

	private static final String[] CODES = { "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]",
			"[:$]", "[:(]", "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]", "[:-#]",
			"[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]", "[(})]",
			"[(k)]", "[(F)]", "[(W)]", "[(D)]" };

	private static final int[] ICONS = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4,
			R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
			R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
			R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
			R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
			R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
			R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35 };

	public static Spannable getSmiledText(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text);
		String s = text.toString();
		// Example: for "[):][:D]", code 0 is found at 0..4 and gets ee_1, and code 1 is found at
		// 4..8 and gets ee_2.
		for (int i = 0; i < CODES.length; i++) {
			int start = s.indexOf(CODES[i]);
			while (start >= 0) {
				int end = start + CODES[i].length();
				// A range that already has an image span, such as an overlap found for an earlier
				// code, is left as it is.
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					spannable.setSpan(new ImageSpan(context, ICONS[i]), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The search resumes at end, so occurrences of one code never overlap each other.
				start = s.indexOf(CODES[i], end);
			}
		}
		return spannable;
	}
}
