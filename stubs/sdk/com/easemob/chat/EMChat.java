// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChat): in-memory, for running under Robolectric.
package com.easemob.chat;

import android.content.Context;

/**
 * SDK entry point. The in-memory stand-in needs no set-up, so both calls only record their input.
 */
public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
