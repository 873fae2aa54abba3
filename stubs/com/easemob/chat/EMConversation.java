// Stand-in for the Easemob IM SDK's EMConversation: the signed-in user's messages with one other
// user, oldest first. Every change is written through to EMChatDB.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** Adds a message read from the store, without writing it back. */
	void load(EMMessage message) {
		messages.add(message);
	}

	public String getUserName() {
		return username;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.msgId.equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
		EMChatManager.getInstance().db().markConversationRead(EMChatManager.getInstance().getCurrentUser(), username);
	}

	/** Keeps a message once: adding one that is already here changes nothing. */
	public void addMessage(EMMessage message) {
		if (getMessage(message.msgId) == null) {
			messages.add(message);
			EMChatManager.getInstance().db().save(message);
		}
	}

	public void removeMessage(String msgId) {
		EMMessage message = getMessage(msgId);
		if (message != null) {
			messages.remove(message);
			EMChatManager.getInstance().db().delete(message.owner(), msgId);
		}
	}

	public void clear() {
		messages.clear();
		EMChatManager.getInstance().db().deleteConversation(EMChatManager.getInstance().getCurrentUser(), username);
	}
}
