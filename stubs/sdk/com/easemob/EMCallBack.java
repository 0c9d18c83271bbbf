// Stand-in for the Easemob chat SDK 2.x (com.easemob.EMCallBack): in-memory, for running under Robolectric.
package com.easemob;

/**
 * Result of an asynchronous call such as {@code EMChatManager.login}. Called on a background
 * thread.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
