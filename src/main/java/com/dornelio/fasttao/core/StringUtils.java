/*
 * Null-tolerant emptiness checks that differ only on whitespace: "  " passes isNull but not
 * isNullOrEmpty.
 */
package com.dornelio.fasttao.core;

public class StringUtils {

	/** null 或 "" */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null、"" 或只含空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
