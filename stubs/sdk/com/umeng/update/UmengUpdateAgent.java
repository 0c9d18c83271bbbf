// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent (no served Umeng artifact has it).
// Never finds an update; counts the checks so a test can read them.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static volatile boolean updateCheckConfig = true;
	public static volatile int updateChecks;

	public static void setUpdateCheckConfig(boolean check) {
		updateCheckConfig = check;
	}

	public static void update(Context context) {
		updateChecks++;
	}
}
