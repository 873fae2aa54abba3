/*
 * Represents one like on a mind note. It can be built from server JSON, from the SEPRATOR-joined
 * string that toString produces, or by createLike as a local placeholder with id 0. onPostSucceed
 * later copies the server reply's ids and time into that placeholder. The poster object is set at
 * construction or through setPoster and is never overwritten by onPostSucceed.
 */
package com.ralneria.zz.events.qaanddoonething.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

public class QDLike implements Serializable {
    private final static String KEY_ID = "id";
    private final static String KEY_USER = "user";
    private final static String KEY_USER_ID = "user_id";
    private final static String KEY_MINDNOTE_ID = "mind_note_id";
    private final static String KEY_POST_TIME = "prop_time";

    private long mId;
    private long mPosterId;
    private long mMindNoteId;
    private long mPostTime;
    private ZZUser mPoster;

    public static final String SEPRATOR = "#,#";

    /**
     * The id defaults to 1 when absent, and the poster falls back to ZZUser.getMe() when no user
     * object is sent. user_id and prop_time are required; a missing one stops parsing, and the
     * error is only logged.
     */
    public QDLike(JSONObject jo) {
        try {
            if(jo.has(KEY_ID)) {
                mId = jo.getLong(KEY_ID);
            } else {
                mId = 1;
            }
            mPosterId = jo.getLong(KEY_USER_ID);
            if(jo.has(KEY_MINDNOTE_ID)) {
                mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            }
            mPostTime = jo.getLong(KEY_POST_TIME);
            if(jo.has(KEY_USER)) {
                mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
            } else {
                mPoster = ZZUser.getMe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private QDLike() {
    }

    /**
     * Writes five fields in the order the String constructor reads back, and calls toString on
     * mPoster, so mPoster must be non-null.
     */
    @Override
    public String toString() {
        return TextUtils.join(SEPRATOR, new Object[]{
                mId, mPosterId, mMindNoteId, mPostTime, mPoster.toString()
        });
    }

    /**
     * With fewer than five tokens or a non-numeric field, the error is logged and the later fields
     * keep their defaults.
     */
    public QDLike(String str) {
        try {
            String[] tokens = TextUtils.split(str, SEPRATOR);
            mId = Long.parseLong(tokens[0]);
            mPosterId = Long.parseLong(tokens[1]);
            mMindNoteId = Long.parseLong(tokens[2]);
            mPostTime = Long.parseLong(tokens[3]);
            mPoster = ZZUser.fromString(tokens[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id starts at 0 and the post time is the device clock in seconds; like_user must be
     * non-null because its id is read.
     */
    public static QDLike createLike(ZZUser like_user, long ddId) {
        QDLike like = new QDLike();
        like.mId = 0;
        like.mPosterId = like_user.getId();
        like.mMindNoteId = ddId;
        like.mPostTime = System.currentTimeMillis() / 1000;
        like.mPoster = like_user;
        return like;
    }

    /**
     * Copies ids and time from the reply; mPoster keeps the locally set user.
     */
    public void onPostSucceed(QDLike response) {
        mId = response.getId();
        mPosterId = response.getPosterId();
        mMindNoteId = response.getMindNoteId();
        mPostTime = response.getPostTime();
    }

    public long getId() {
        return mId;
    }

    public long getPosterId() {
        return mPosterId;
    }

    public long getMindNoteId() {
        return mMindNoteId;
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPoster(ZZUser poster) {
        this.mPoster = poster;
    }

    public ZZUser getPoster() {
        return mPoster;
    }
}
