// Stand-in for ShareSDK 2.x's cn.sharesdk.framework.Platform (ShareSDK is not available here).
// authorize() succeeds at once: on a new thread the platform becomes valid and the listener's
// onComplete is called; it stays valid until removeAccount(). ShareSDK keeps one instance per name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private volatile boolean valid;
	private volatile boolean ssoDisabled;
	private volatile PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return valid;
	}

	/** true disables single sign-on through the platform's own app. */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		final PlatformActionListener l = listener;
		// Always succeeds: no authorization page, ssoDisabled is never read, and onError or
		// onCancel is never called, unlike ShareSDK, where the user can cancel or authorization
		// can fail.
		new Thread(new Runnable() {
			@Override
			public void run() {
				valid = true;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		}, "ShareSDK-authorize-" + name).start();
	}

	public void removeAccount() {
		valid = false;
	}
}
