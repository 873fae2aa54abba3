/*
 * Holds one activity's display data, parsed once from a JSON object by the constructor and then
 * read through getters. Text fields, including counts such as join_num, keep_num and cash_pool,
 * are kept as strings exactly as received. source_type, activity_status and join_activity are read
 * as ints. Only keepNum, activityStatus and joinActivity can be changed afterwards, so those three
 * can be updated locally without parsing the JSON again.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import org.json.JSONObject;

public class SpokenActivity {
	
	private static final String KEY_ACTIVITY_DESC = "activity_desc";
	private static final String KEY_ACTIVITY_IMAGE = "activity_image";
	private static final String KEY_ACTIVITY_NAME = "activity_name";
	private static final String KEY_CASH_POOL = "cash_pool";
	private static final String KEY_CHAPTER = "chapter";
	private static final String KEY_JOIN_NUM = "join_num";
	private static final String KEY_KEEP_NUM = "keep_num";
	private static final String KEY_DODAY_DESC = "today_desc";
	private static final String KEY_SHARE_IMAGE = "share_image";
	private static final String KEY_BOOK_TITLE = "book_title";
	private static final String KEY_SOURCE_TYPE = "source_type";
	private static final String KEY_ACTIVITY_STATUS = "activity_status";
	private static final String KEY_JOIN_ACTIVITY = "join_activity";
	
	private String activityDesc;
	private String activityImage;
	private String activityName;
	private String cashPool;
	private String chapter;
	private String joinNum;
	private String keepNum;
	private String todayDesc;
	private String shareImage;
	private String bookTitle;
	private int sourceType;
	private int activityStatus;
	private int joinActivity;
	
	/**
	 * A null object leaves every string null and every int 0. Otherwise optString gives "" and
	 * optInt gives 0 for a missing key, so a partial object still yields non-null strings.
	 */
	public SpokenActivity(JSONObject jo){
		if (jo != null) {
			activityDesc = jo.optString(KEY_ACTIVITY_DESC);
			activityImage = jo.optString(KEY_ACTIVITY_IMAGE);
			activityName = jo.optString(KEY_ACTIVITY_NAME);
			cashPool = jo.optString(KEY_CASH_POOL);
			chapter = jo.optString(KEY_CHAPTER);
			// Counts are read as text, so a numeric value such as 120 becomes "120" and callers
			// must parse it themselves.
			joinNum = jo.optString(KEY_JOIN_NUM);
			keepNum = jo.optString(KEY_KEEP_NUM);
			todayDesc = jo.optString(KEY_DODAY_DESC);
			shareImage = jo.optString(KEY_SHARE_IMAGE);
			bookTitle = jo.optString(KEY_BOOK_TITLE);
			sourceType = jo.optInt(KEY_SOURCE_TYPE);
			activityStatus = jo.optInt(KEY_ACTIVITY_STATUS);
			joinActivity = jo.optInt(KEY_JOIN_ACTIVITY);
		}
	}

	public String getActivityDesc() {
		return activityDesc;
	}

	public String getActivityImage() {
		return activityImage;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getCashPool() {
		return cashPool;
	}

	public String getChapter() {
		return chapter;
	}

	public String getJoinNum() {
		return joinNum;
	}

	public String getKeepNum() {
		return keepNum;
	}

	public String getTodayDesc() {
		return todayDesc;
	}
	
	/**
	 * Replaces the stored count text without checking its format, so any string passed here is
	 * what getKeepNum returns.
	 */
	public void setKeepNum(String keepNum) {
		this.keepNum = keepNum;
	}
	
	public String getShareImage() {
		return shareImage;
	}
	
	public String getBookTitle() {
		return bookTitle;
	}
	
	public int getSourceType() {
		return sourceType;
	}

	public int getActivityStatus() {
		return activityStatus;
	}
	
	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

	public int getJoinActivity() {
		return joinActivity;
	}

	/**
	 * Like setActivityStatus, this changes only this object, and the value is not checked against
	 * any range.
	 */
	public void setJoinActivity(int joinActivity) {
		this.joinActivity = joinActivity;
	}
}
