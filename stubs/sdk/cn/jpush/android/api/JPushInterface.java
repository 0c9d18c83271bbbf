// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush Android SDK is not available here).
// Keeps what is set (debug mode, init/stop state, alias and tags) in static fields a test can read.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static volatile boolean debugMode;
	public static volatile boolean inited;
	public static volatile boolean stopped;
	public static volatile String alias;
	public static volatile Set<String> tags;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		inited = true;
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	/** Stores the alias and tags, then answers gotResult(0, alias, tags) through a handler on the main looper. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (debugMode) {
			Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		}
		// The callback always gets code 0, whereas JPush reports the server's answer and can give
		// a nonzero error code.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
