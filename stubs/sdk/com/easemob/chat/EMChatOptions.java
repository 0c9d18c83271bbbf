// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatOptions): in-memory, for running under Robolectric.
package com.easemob.chat;

/**
 * Chat options. The stand-in shows no notifications, so the options are only kept.
 */
public class EMChatOptions {

	private boolean acceptInvitationAlways = true;
	private boolean useSpeaker = true;
	private OnNotificationClickListener onNotificationClickListener;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		onNotificationClickListener = listener;
	}

	/** The listener the app set, so that a notification click can be played back. */
	public OnNotificationClickListener getOnNotificationClickListener() {
		return onNotificationClickListener;
	}
}
