// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatConfig): in-memory, for running under Robolectric.
package com.easemob.chat;

/**
 * SDK configuration. The real SDK reads the app key from the manifest; the stand-in has a fixed
 * one.
 */
public class EMChatConfig {

	private static final EMChatConfig instance = new EMChatConfig();

	public String APPKEY = "fasttao#fasttao";

	private EMChatConfig() {
	}

	public static EMChatConfig getInstance() {
		return instance;
	}
}
