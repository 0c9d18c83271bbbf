// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (the Umeng SDK with these members is not available here).
// Records the settings and the page/session events in memory so a test can read them.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class MobclickAgent {

	public static volatile boolean debugMode;
	public static volatile boolean activityDurationTrack = true;
	/** Events in the order they came, e.g. "pageStart:Name", "resume:ClassName". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}

	/**
	 * Does nothing in this stub; the real agent fetches the app's online parameters from Umeng.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
		events.add("pageStart:" + page);
	}

	public static void onPageEnd(String page) {
		events.add("pageEnd:" + page);
	}

	public static void onResume(Context context) {
		events.add("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		events.add("pause:" + context.getClass().getSimpleName());
	}
}
