/*
 * Holds the JPush message permission name as a string constant.
 */
package com.dornelio.android.fasttao;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dornelio.android.fasttao.permission.JPUSH_MESSAGE";
	}
}
