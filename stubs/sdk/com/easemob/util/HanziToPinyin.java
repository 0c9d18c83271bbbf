// Stand-in for the Easemob chat SDK 2.x (com.easemob.util.HanziToPinyin): in-memory, for running under Robolectric.
// It knows only the first letter of each GB2312 level-1 Chinese character (the classic table of
// section boundaries), not the full pinyin.
package com.easemob.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Splits a string into tokens: each Chinese character becomes a PINYIN token whose target is the
 * upper-case first letter of its reading; each run of other characters becomes one LATIN token
 * with itself as target (a GB2312 character without a known letter is UNKNOWN, itself as target).
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	/** Start codes (section * 100 + position) of each first letter in GB2312, and the end. */
	private static final int[] STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249,
			5590 };
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	private static final HanziToPinyin instance = new HanziToPinyin();

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 0x80) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			String s = String.valueOf(c);
			char letter = firstLetter(c);
			if (letter == 0) {
				tokens.add(new Token(Token.UNKNOWN, s, s));
			} else {
				tokens.add(new Token(Token.PINYIN, s, String.valueOf(letter)));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}

	/** The first letter of a GB2312 level-1 character, or 0. */
	private static char firstLetter(char c) {
		byte[] gb;
		try {
			gb = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (gb.length != 2) {
			return 0;
		}
		int code = ((gb[0] & 0xff) - 160) * 100 + ((gb[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= STARTS[i] && code < STARTS[i + 1]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
