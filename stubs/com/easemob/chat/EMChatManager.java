// Stand-in for the Easemob IM SDK's EMChatManager: logs a user in, keeps that user's conversations
// (loaded from EMChatDB), sends messages and delivers them. Both sides of a chat are on this
// device, so sending stores the message in the sender's conversation and an unread copy in the
// receiver's; the receiver finds it on logging in, announced by the new-message broadcast with
// the sound and vibration that EMChatOptions allow.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;

public class EMChatManager {
	static final int ERROR_NOT_LOGGED_IN = 1;
	static final int ERROR_BLOCKED = 2;
	static final int ERROR_FILE_NOT_FOUND = 3;
	private static final String ACTION_NEW_MESSAGE = "easemob.newmsg";
	private static final long VIBRATE_MILLIS = 300;
	private static final EMChatManager INSTANCE = new EMChatManager();

	private EMChatOptions options = new EMChatOptions();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private EMChatDB db;
	private String currentUser;
	private boolean noticePending;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	synchronized void reset(Context context) {
		if (db != null) {
			db.close();
		}
		db = new EMChatDB(context);
		options = new EMChatOptions();
		currentUser = null;
		conversations.clear();
		noticePending = false;
	}

	EMChatDB db() {
		if (db == null) {
			throw new IllegalStateException("EMChat.init(Context) has not been called");
		}
		return db;
	}

	/**
	 * Signs the user in and loads their conversations. There is no account server, so the password
	 * is not checked. Unread messages that arrived while the user was away are announced.
	 */
	public synchronized void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		conversations.clear();
		loadAllConversations();
		if (getUnreadMsgsCount() > 0) {
			notifyNewMessage();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	/**
	 * Reads the signed-in user's conversations from the store again, into the same conversation
	 * objects, so screens holding one keep seeing it change.
	 */
	public synchronized void loadAllConversations() {
		for (EMConversation conversation : conversations.values()) {
			conversation.messages.clear();
		}
		if (currentUser != null) {
			db().loadConversations(currentUser, conversations);
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with username; a new one is empty until a message is added. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Removes the conversation and its messages; isGroup is false for the one-to-one chats here. */
	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		EMConversation conversation = conversations.remove(username);
		if (currentUser != null) {
			db().deleteConversation(currentUser, username);
		}
		return conversation != null;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Keeps the message in the conversation with its receiver and hands an unread copy to the
	 * receiver, unless the receiver has blacklisted the sender. The callback runs before this returns.
	 */
	public synchronized void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			fail(message, callback, ERROR_NOT_LOGGED_IN, "not logged in to chat");
			return;
		}
		message.from = currentUser;
		getConversation(message.to).addMessage(message);
		if (db().getBlackList(message.to).contains(currentUser)) {
			fail(message, callback, ERROR_BLOCKED, message.to + " does not take messages from " + currentUser);
			return;
		}
		message.status = EMMessage.Status.SUCCESS;
		db().setStatus(message);
		if (!message.to.equals(currentUser)) {
			db().save(message.receivedCopy());
			message.isDelivered = true;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void fail(EMMessage message, EMCallBack callback, int code, String error) {
		message.status = EMMessage.Status.FAIL;
		if (currentUser != null) {
			db().setStatus(message);
		}
		if (callback != null) {
			callback.onError(code, error);
		}
	}

	/** Tells the sender that the message has been read: both copies are marked acked. */
	public void ackMessageRead(String from, String msgId) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in to chat");
		}
		db().markAcked(msgId, from, currentUser);
	}

	public String getNewMessageBroadcastAction() {
		return ACTION_NEW_MESSAGE;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/** Announces new messages, or holds the announcement until EMChat.setAppInited. */
	synchronized void notifyNewMessage() {
		if (!EMChat.getInstance().isAppInited()) {
			noticePending = true;
			return;
		}
		noticePending = false;
		Context context = EMChat.getInstance().getContext();
		context.sendOrderedBroadcast(new Intent(ACTION_NEW_MESSAGE).setPackage(context.getPackageName()), null);
		if (options.getNoticedBySound()) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (options.getNoticedByVibrate()) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
		}
	}

	synchronized void sendPendingNotice() {
		if (noticePending) {
			notifyNewMessage();
		}
	}
}
