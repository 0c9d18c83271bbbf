// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMConversation): in-memory, for running under Robolectric.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one account (or in one group), oldest first.
 */
public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private boolean group;

	EMConversation(String username) {
		this.username = username;
	}

	/** The other account, or the group id. */
	public String getUserName() {
		return username;
	}

	/** True once a group message was added. */
	public synchronized boolean isGroup() {
		return group;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized void addMessage(EMMessage message) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			group = true;
		}
		messages.add(message);
	}
}
