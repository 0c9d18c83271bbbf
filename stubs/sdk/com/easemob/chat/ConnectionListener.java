// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.ConnectionListener): in-memory, for running under Robolectric.
package com.easemob.chat;

/**
 * Connection state callbacks. The stand-in calls {@link #onConnected()} after each successful
 * login and {@link #onDisConnected(String)} on logout.
 */
public interface ConnectionListener {

	void onConnecting(String progress);

	void onConnected();

	void onDisConnected(String errorString);

	void onReConnecting();

	void onReConnected();
}
