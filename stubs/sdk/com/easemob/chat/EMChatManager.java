// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatManager): in-memory, for running under Robolectric.
// The accounts, the signed-in user, contacts and conversations live in this JVM only (static state of
// the singleton); nothing goes over the network.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accounts, login, contacts and conversations. Conversations and contacts belong to the account
 * that was signed in when they were made, so a logout and a login as someone else shows that
 * user's own.
 */
public class EMChatManager {

	/** Error code of login when the account does not exist or the password is wrong. */
	public static final int INVALID_PASSWORD_USERNAME = -1005;

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final List<NewMessageListener> messageListeners = new CopyOnWriteArrayList<NewMessageListener>();

	/** account -> password */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** account -> nick */
	private final Map<String, String> nicks = new HashMap<String, String>();
	/** owner account -> contact accounts */
	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	/** owner account -> (other account or group id -> conversation) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addNewMessageListener(NewMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeNewMessageListener(NewMessageListener listener) {
		messageListeners.remove(listener);
	}

	/**
	 * Registers an account. Throws when the name or password is empty or the account exists.
	 */
	public synchronized void createAccountOnServer(String username, String password)
			throws EaseMobException {
		if (username == null || username.length() == 0 || password == null
				|| password.length() == 0) {
			throw new EaseMobException("username or password is empty");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException("user already exist");
		}
		accounts.put(username, password);
	}

	/**
	 * Signs in on a background thread: {@code onSuccess} when the account exists with this
	 * password, otherwise {@code onError(INVALID_PASSWORD_USERNAME, ...)}.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok;
				synchronized (EMChatManager.this) {
					ok = password != null && password.equals(accounts.get(username));
					if (ok) {
						currentUser = username;
					}
				}
				if (ok) {
					for (ConnectionListener l : connectionListeners) {
						l.onConnected();
					}
					callback.onSuccess();
				} else {
					callback.onError(INVALID_PASSWORD_USERNAME, "invalid user or password");
				}
			}
		}, "EMChat-login").start();
	}

	public void logout() {
		String was;
		synchronized (this) {
			was = currentUser;
			currentUser = null;
		}
		if (was != null) {
			for (ConnectionListener l : connectionListeners) {
				l.onDisConnected("logout");
			}
		}
	}

	/** The signed-in account, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	/** The signed-in user's contacts. */
	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contactsOf(requireUser()));
	}

	/**
	 * The signed-in user's conversation with this account or group, created empty when new.
	 */
	public synchronized EMConversation getConversation(String username) {
		Hashtable<String, EMConversation> all = conversationsOf(currentUser);
		EMConversation conversation = all.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			all.put(username, conversation);
		}
		return conversation;
	}

	/** All of the signed-in user's conversations, keyed by the other account or group id. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	/**
	 * Sends a message from the signed-in user to its receipt: it is stamped (from, time) and added
	 * to that conversation. Throws when nobody is signed in or the message has no receipt.
	 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		synchronized (this) {
			String from = requireUser();
			if (message.getTo() == null) {
				throw new EaseMobException("message has no receipt");
			}
			message.setFrom(from);
			message.direct = EMMessage.Direct.SEND;
			message.setMsgTime(System.currentTimeMillis());
			getConversation(message.getTo()).addMessage(message);
		}
	}

	/**
	 * Delivers a message from the other side to the signed-in user (for tests): it goes into the
	 * conversation with its sender (or its group), then the new-message listeners are told, on the
	 * calling thread. An unset time becomes now; an unset receipt becomes the signed-in user.
	 */
	public void receiveMessage(EMMessage message) throws EaseMobException {
		synchronized (this) {
			String me = requireUser();
			message.direct = EMMessage.Direct.RECEIVE;
			if (message.getTo() == null) {
				message.setReceipt(me);
			}
			if (message.getMsgTime() == 0) {
				message.setMsgTime(System.currentTimeMillis());
			}
			String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message
					.getTo() : message.getFrom();
			getConversation(key).addMessage(message);
		}
		for (NewMessageListener l : messageListeners) {
			l.onNewMessage(message);
		}
	}

	synchronized void addContact(String username) throws EaseMobException {
		String me = requireUser();
		if (!accounts.containsKey(username)) {
			throw new EaseMobException("user not found: " + username);
		}
		if (username.equals(me)) {
			throw new EaseMobException("cannot add yourself");
		}
		List<String> mine = contactsOf(me);
		if (!mine.contains(username)) {
			mine.add(username);
		}
	}

	synchronized void deleteContact(String username) throws EaseMobException {
		if (!contactsOf(requireUser()).remove(username)) {
			throw new EaseMobException("not a contact: " + username);
		}
	}

	private String requireUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		return currentUser;
	}

	private List<String> contactsOf(String owner) {
		List<String> list = contacts.get(owner);
		if (list == null) {
			list = new ArrayList<String>();
			contacts.put(owner, list);
		}
		return list;
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		String key = owner == null ? "" : owner;
		Hashtable<String, EMConversation> map = conversations.get(key);
		if (map == null) {
			map = new Hashtable<String, EMConversation>();
			conversations.put(key, map);
		}
		return map;
	}
}
