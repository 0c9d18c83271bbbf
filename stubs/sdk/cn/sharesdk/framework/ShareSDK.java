// Stand-in for ShareSDK 2.x's cn.sharesdk.framework.ShareSDK (ShareSDK is not available here).
// Keeps one Platform per name for the life of the process, so its authorization state survives
// between getPlatform calls.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
	private static volatile boolean started;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}

	public static Platform getPlatform(Context context, String name) {
		synchronized (PLATFORMS) {
			Platform platform = PLATFORMS.get(name);
			if (platform == null) {
				platform = new Platform(name);
				PLATFORMS.put(name, platform);
			}
			return platform;
		}
	}
}
