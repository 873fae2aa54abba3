// Stand-in for the Easemob IM SDK's EMMessage: one chat message with its body, direction, send
// status, read flags and extra attributes. Messages are kept by EMChatDB on the device.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	public boolean isDelivered;
	public int progress;

	final Type type;
	final String msgId;
	final long msgTime;
	String from;
	String to;
	boolean unread;
	MessageBody body;
	JSONObject attributes = new JSONObject();

	EMMessage(Type type, Direct direct, String msgId, long msgTime) {
		this.type = type;
		this.direct = direct;
		this.msgId = msgId;
		this.msgTime = msgTime;
	}

	/** A new outgoing message from the signed-in user; setReceipt names the receiver. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND, UUID.randomUUID().toString(), System.currentTimeMillis());
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** The copy the receiver keeps: same id, time, body and attributes, arriving unread. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE, msgId, msgTime);
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.attributes = attributes;
		copy.unread = true;
		copy.status = Status.SUCCESS;
		return copy;
	}

	/** The user whose store holds this message, and the other side of the conversation. */
	String owner() {
		return direct == Direct.SEND ? from : to;
	}

	String peer() {
		return direct == Direct.SEND ? to : from;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	/** Only one-to-one chats exist here. */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
		EMChatManager.getInstance().db().setUnread(owner(), msgId, unread);
	}

	public void setAttribute(String name, int value) {
		try {
			attributes.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getIntAttribute(String name) throws EaseMobException {
		try {
			return attributes.getInt(name);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public String getStringAttribute(String name) throws EaseMobException {
		try {
			return attributes.getString(name);
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		return attributes.optBoolean(name, defaultValue);
	}
}
