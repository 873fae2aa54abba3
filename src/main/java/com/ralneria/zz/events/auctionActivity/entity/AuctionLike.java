/*
 * Like on a mind note, built from server JSON, from the #,#-joined text of toString, or locally
 * with createLike. onPostSucceed later copies the server's ids and time into a local like.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

/**
 * Mind note like class
 *
 *
 *  {"activity_note_id":"被赞的心结ID",
 *  "prop_time":"赞的时间",
 *  "id":"赞ID",
 *  "user_id":"赞的用户ID",
 *  "user": { ..用户信息JSON..}
 */
public class AuctionLike {
    private static final String KEY_ID = "id";
    private static final String KEY_MINDNOTE_ID = "activity_note_id";
    private static final String KEY_POST_TIME = "prop_time";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER = "user";
    public static final String SEPRATOR = "#,#";
    private long mId;
    private long mPosterId;
    private long mMindNoteId;
    private long mPostTime;
    private ZZUser mPoster;

    /**
     * Uses the throwing get* readers inside one try block. If user_id is missing, the exception is
     * printed and mMindNoteId, mPostTime and mPoster stay at 0 and null. A missing id gives 1, and
     * a missing user object falls back to ZZUser.getMe().
     */
    public AuctionLike(JSONObject json) {
        try {
            if (json.has(KEY_ID)) {
                mId = json.getLong(KEY_ID);
            } else {
                mId = 1; // temporary
            }
            mPosterId = json.getLong(KEY_USER_ID);
            mMindNoteId = json.getLong(KEY_MINDNOTE_ID);
            mPostTime = json.getLong(KEY_POST_TIME);

            if(json.has(KEY_USER)) {
                mPoster = new ZZUser(json.getJSONObject(KEY_USER));
            } else {
                mPoster = ZZUser.getMe();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AuctionLike() {

    }

    /**
     * Writes five fields. A null poster becomes an empty string, so splitting the text still
     * yields an index 4.
     */
    @Override
    public String toString() {
        String result = TextUtils.join(SEPRATOR, new Object[]{
                mId
                , mPosterId
                , mMindNoteId
                , mPostTime
                , mPoster == null ? "" : mPoster.toString()});
        return result;
    }

    /**
     * Reads the fields in toString's order. Any failure is caught and leaves the remaining fields
     * at their defaults.
     */
    public AuctionLike(String req) {
        try {
            String[] reqSplit = TextUtils.split(req, SEPRATOR);
            mId = Long.parseLong(reqSplit[0]);
            mPosterId = Long.parseLong(reqSplit[1]);
            mMindNoteId = Long.parseLong(reqSplit[2]);
            mPostTime = Long.parseLong(reqSplit[3]);
            mPoster = ZZUser.fromString(reqSplit[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mId of 0 here differs from the 1 given to JSON without an id. The time is in seconds.
     */
    public static AuctionLike createLike(ZZUser poster, long mindNoteId) {
        AuctionLike result = new AuctionLike();
        result.mId = 0; // temporarily make it different;
        result.mPosterId = poster.getId();

        result.mMindNoteId = mindNoteId;
        result.mPostTime = System.currentTimeMillis()/1000;
        result.mPoster = poster;
        return result;
    }

    /**
     * Only the ids and the time are replaced; the poster object stays as it is.
     */
    public void onPostSucceed(AuctionLike item) {
        mId = item.getId();
        mPosterId = item.getPosterId();
        mMindNoteId = item.getMindNoteId();
        mPostTime = item.getPostTime();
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
        mPoster = poster;
    }

    public ZZUser getPoster() {
        return mPoster;
    }

}
