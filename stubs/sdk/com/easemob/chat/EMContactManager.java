// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMContactManager): in-memory, for running under Robolectric.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/**
 * The signed-in user's contacts, kept by {@link EMChatManager}. The real SDK sends an invitation;
 * the stand-in adds the contact at once.
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Throws when nobody is signed in, the account does not exist or is the user's own. */
	public void addContact(String username, String reason) throws EaseMobException {
		EMChatManager.getInstance().addContact(username);
	}

	/** Throws when nobody is signed in or the account is not a contact. */
	public void deleteContact(String username) throws EaseMobException {
		EMChatManager.getInstance().deleteContact(username);
	}
}
