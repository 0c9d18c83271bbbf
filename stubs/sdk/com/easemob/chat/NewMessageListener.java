// Stand-in for the Easemob chat SDK 2.x: in-memory, for running under Robolectric.
// The real SDK announces new messages by broadcast or event listener; this stand-in has only this
// small interface (EMChatManager.addNewMessageListener).
package com.easemob.chat;

/**
 * Told of each message that {@link EMChatManager#receiveMessage(EMMessage)} delivers to the
 * signed-in user. Called on the thread that delivered the message.
 */
public interface NewMessageListener {

	void onNewMessage(EMMessage message);
}
