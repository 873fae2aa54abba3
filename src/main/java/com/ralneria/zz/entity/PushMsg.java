/*
 * Holds one push message parsed from a JSON object: time, id, introduction, link, picture, title,
 * type and keyword, all exposed through getters.
 */
package com.ralneria.zz.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg implements Serializable {
	private final static String KEY_ID = "id";
	private final static String KEY_TIME = "create_time";
	private final static String KEY_INTRODUCATION = "introduction";
	private final static String KEY_LINK = "link_url";
	private final static String KEY_PIC = "pic_url";
	private final static String KEY_TITLE = "title";
	private final static String KEY_TYPE = "type";
	private final static String KEY_KEYWORD = "keyword";

	private long mTime;
	private int mId;
	private String mIntroducation;
	private String mLink;
	private String mPic;
	/**
	 * Not read from JSON and has no setter, so getStatus returns 0.
	 */
	private int mStatus;
	private String mTitle;
	private int mType;
	private String mKeyword;

	public PushMsg() {
	}

	/**
	 * Every key is required. Reading stops at the first missing or mistyped key, the exception is
	 * logged, and the remaining fields stay 0 or null. For example, without create_time nothing is
	 * set.
	 */
	public PushMsg(JSONObject json) {
		try {
			mTime = json.getLong(KEY_TIME);
			mId = json.getInt(KEY_ID);
			mIntroducation = json.getString(KEY_INTRODUCATION);
			mLink = json.getString(KEY_LINK);
			mPic = json.getString(KEY_PIC);
			mTitle = json.getString(KEY_TITLE);
			mType = json.getInt(KEY_TYPE);
			mKeyword = json.getString(KEY_KEYWORD);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public long getTime() {
		return mTime;
	}

	public int getId() {
		return mId;
	}

	public String getIntroducation() {
		return mIntroducation;
	}

	public String getLink() {
		return mLink;
	}

	public String getPic() {
		return mPic;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getType() {
		return mType;
	}
	public String getKeyword() {
		return mKeyword;
	}

}
