/*
 * Parses one note record from JSON into read-only fields: times, counts, ids, the note text and a
 * large picture address. Three keys (article id, article type and big picture) are checked with
 * isNull first. They keep their defaults of 0 or null when absent or JSON null. Every other key
 * goes through an opt call, which gives 0 or an empty string when the key is missing.
 */
package com.ralneria.zz.semsg.entity;

import org.json.JSONObject;

/**
 * 单条涂鸦
 */

public class MindNote2 {
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_ARTICLE_ID = "article_id";
    private static final String KEY_ARTICLE_TYPE = "article_type";
    private static final String KEY_CHECK_IN_TIMES = "check_in_times";
    private static final String KEY_COMMENT_COUNT = "comment_count";
    private static final String KEY_HABIT_ID = "habit_id";
    private static final String KEY_ID = "id";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_MIND_PIC_BIG = "mind_pic_big";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
    private static final String KEY_PROP_COUNT = "prop_count";
    private static final String KEY_USER_ID = "user_id";
    private long mAddTime;
    private int mArticleId;
    private int mArticleType;
    private long mCheckInTimes;
    private int mCommentCount;
    private long mHabitId;
    private long mId;
    private String mMindNote;
    private String mMindPicSmall;
    private int mPropCount;
    private long mUserId;
    private String mMindPicBig;

    public MindNote2(JSONObject jo) {
        mAddTime = jo.optLong(KEY_ADD_TIME);
        // The isNull guard covers both a missing key and JSON null, and in either case the field
        // stays 0.
        if (!jo.isNull(KEY_ARTICLE_ID))
            mArticleId = jo.optInt(KEY_ARTICLE_ID);
        if (!jo.isNull(KEY_ARTICLE_TYPE))
            mArticleType = jo.optInt(KEY_ARTICLE_TYPE);
        mCheckInTimes = jo.optLong(KEY_CHECK_IN_TIMES);
        mCommentCount = jo.optInt(KEY_COMMENT_COUNT);
        mHabitId = jo.optLong(KEY_HABIT_ID);
        mId = jo.optLong(KEY_ID);
        // optString yields an empty string when mind_note is missing, so getMindNote does not
        // return null for a missing key.
        mMindNote = jo.optString(KEY_MIND_NOTE);
        mPropCount = jo.optInt(KEY_PROP_COUNT);
        mUserId = jo.optLong(KEY_USER_ID);
        // Unlike the note text, mMindPicBig stays null rather than an empty string when the key is
        // absent or null. Code reading getMindPicBig has to handle null.
        if (!jo.isNull(KEY_MIND_PIC_BIG))
            mMindPicBig = jo.optString(KEY_MIND_PIC_BIG);
    }

    public long getAddTime() {
        return mAddTime;
    }

    public int getArticleId() {
        return mArticleId;
    }

    public int getArticleType() {
        return mArticleType;
    }

    public long getCheckInTimes() {
        return mCheckInTimes;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public long getHabitId() {
        return mHabitId;
    }

    public long getId() {
        return mId;
    }

    public String getMindNote() {
        return mMindNote;
    }

    public int getPropCount() {
        return mPropCount;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getMindPicBig() {
        return mMindPicBig;
    }
}
