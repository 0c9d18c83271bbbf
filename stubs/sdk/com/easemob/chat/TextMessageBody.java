// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.TextMessageBody): in-memory, for running under Robolectric.
package com.easemob.chat;

/**
 * Body of a text message.
 */
public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
