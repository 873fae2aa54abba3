/*
 * Holds one reading activity as read from a server JSON object. Names, images, descriptions and
 * the book title are text, and so are the cash pool and the participant counts; source type,
 * status and join flag are ints. The constructor is the only place fields are filled from JSON.
 * Three setters let callers change the keep count, status and join flag locally afterwards, while
 * every other field stays as parsed.
 */
package com.ralneria.zz.events.readactivity.entity;

import org.json.JSONObject;

public class ReadActivity {
    private static final String KEY_ACTIVITY_NAME = "activity_name";
    private static final String KEY_ACTIVITY_IMAGE = "activity_image";
    private static final String KEY_ACTIVITY_DESC = "activity_desc";
    private static final String KEY_BOOK_TITLE = "book_title";
    private static final String KEY_CASH_POOL = "cash_pool";
    private static final String KEY_JOIN_NUM = "join_num";
    private static final String KEY_KEEP_NUM = "keep_num";
    private static final String KEY_DODAY_DESC = "today_desc";
    private static final String KEY_CHAPTER = "chapter";
    private static final String KEY_SHARE_IMAGE = "share_image";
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
     * With a null object every field keeps its Java default: null strings and zero ints. With a
     * non-null object, optString yields "" and optInt yields 0 for a missing key, so the string
     * getters return null only in the null case.
     */
    public ReadActivity(JSONObject jo) {
        if (jo != null) {
            activityDesc = jo.optString(KEY_ACTIVITY_DESC);
            activityImage = jo.optString(KEY_ACTIVITY_IMAGE);
            activityName = jo.optString(KEY_ACTIVITY_NAME);
            cashPool = jo.optString(KEY_CASH_POOL);
            chapter = jo.optString(KEY_CHAPTER);
            joinNum = jo.optString(KEY_JOIN_NUM);
            keepNum = jo.optString(KEY_KEEP_NUM);
            todayDesc = jo.optString(KEY_DODAY_DESC);
            shareImage = jo.optString(KEY_SHARE_IMAGE);
            bookTitle = jo.optString(KEY_BOOK_TITLE);
            // optInt also converts a numeric string such as "2" to 2; a value that is not numeric
            // gives 0.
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
     * Overwrites the parsed keep count; the value is stored exactly as given, with no parsing or
     * check.
     */
    public void setKeepNum(String num){
        keepNum = num;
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

    /**
     * Replaces the status read from "activity_status"; any int is accepted.
     */
    public void setActivityStatus(int status){
        activityStatus= status;
    }

    public int getJoinActivity() {
        return joinActivity;
    }

    /**
     * Replaces the join flag read from "join_activity"; any int is accepted.
     */
    public void setJoinActivity(int is) {
        joinActivity = is;
    }
}
