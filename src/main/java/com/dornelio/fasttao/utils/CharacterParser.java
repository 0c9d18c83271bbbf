/*
 * Keeps one shared instance. getSelling walks the input one char at a time. ASCII chars are copied
 * as they are. Other chars are encoded in GB2312, and a two-byte result is turned into a
 * four-digit code that is looked up against the ranges in POSITIONS to pick a letter from LETTERS.
 */
package com.dornelio.fasttao.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母：按GB2312一级汉字的区位码范围（B0A1..D7F9）查出每个汉字的拼音首字母（小写），
 * 其它字符原样保留。
 */
public class CharacterParser {

	/** 各字母起始区位码，最后一个是一级汉字的结束位置 */
	private static final int[] POSITIONS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * 23 letters against 24 positions, so POSITIONS[j + 1] is always in bounds in the loop below.
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 例如 "店铺成员" 得到 "dpcy"，"abc1" 不变；null 得到 ""。
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		if (chs == null) {
			return "";
		}
		Charset gb2312 = Charset.forName("GB2312");
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 0x80) {
				sb.append(c);
				continue;
			}
			char letter = c;
			byte[] bytes = String.valueOf(c).getBytes(gb2312);
			// Only two-byte encodings are looked up; any other result keeps the original char.
			if (bytes.length == 2) {
				// For example, the bytes B0 A1 give (0xB0 - 0xA0) * 100 + (0xA1 - 0xA0) = 16 * 100
				// + 1 = 1601, which falls in the first range and yields 'a'. A code outside every
				// range keeps the char.
				int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
				for (int j = 0; j < LETTERS.length(); j++) {
					if (code >= POSITIONS[j] && code < POSITIONS[j + 1]) {
						letter = LETTERS.charAt(j);
						break;
					}
				}
			}
			sb.append(letter);
		}
		return sb.toString();
	}
}
