/*
 * Holds one message parsed from JSON: its id, sender id, content and time. It also holds a friend
 * user that callers attach afterwards with setFriend.
 */
package com.ralneria.zz.entity;

import org.json.JSONObject;

public final class SeMsg {

	private static final String KEY_ID = "id";
	private static final String KEY_SENDER_ID = "sender_id";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_ADD_TIME = "add_time";

	private long mId;
	private long mSenderId;
	private String mContent;
	private long mTime;
	private ZZUser mFriend;

	/**
	 * All four keys are required. The first failure is logged, and the later fields keep 0 or
	 * null.
	 */
	public SeMsg(JSONObject json) {
		try {
			mId = json.getLong(KEY_ID);
			mSenderId = json.getLong(KEY_SENDER_ID);
			mContent = json.getString(KEY_CONTENT);
			mTime = json.getLong(KEY_ADD_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getId() {
		return mId;
	}

	public long getSenderId() {
		return mSenderId;
	}

	public String getContent() {
		return mContent;
	}

	public long getTime() {
		return mTime;
	}
	public void setFriend(ZZUser friend) {
		mFriend = friend;
	}

	public ZZUser getFriend() {
		return mFriend;
	}

}
