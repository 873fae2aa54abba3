/*
 * Models a like on a note. It is built from JSON, from the #,#-joined string that toString writes,
 * or locally through createLike, and after posting onPostSucceed copies the server's values into a
 * local like. toString and the string constructor use the same five positions: id, poster id, note
 * id, post time and poster.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

/**
 * represents a like belongs to one mind note
 */
public class ACTLike {
    private long mId;
    private long mPosterId;
    private long mMindNoteId;
    private long mPostTime;
    private ZZUser mPoster;

    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MINDNOTE_ID = "activity_note_id";
    private static final String KEY_POST_TIME = "prop_time";
    private static final String KEY_USER = "user";

    public static final String SEPRATOR = "#,#";

    /**
     * create from JSONObject
     *
     * @param jo both server-generated or local generated.
     */
    public ACTLike(JSONObject jo) {
        try {
            // A missing id defaults to 1. user_id, activity_note_id and prop_time are required; a
            // missing one throws, and the catch leaves the later fields, mPoster included, unset.
            if (jo.has(KEY_ID)) {
                mId = jo.getLong(KEY_ID);
            } else {
                mId = 1;
            }
            mPosterId = jo.getLong(KEY_USER_ID);
            mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            mPostTime = jo.getLong(KEY_POST_TIME);
            // A JSON object without a user object takes its poster from ZZUser.getMe().
            if (jo.has(KEY_USER)) {
                mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
            } else {
                mPoster = ZZUser.getMe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ACTLike() {

    }

    @Override
    public String toString() {
        // mPoster is dereferenced here, so the like needs a poster, as it has after createLike or
        // after a JSON parse that reached the poster step.
        Object[] mem = new Object[]{mId, mPosterId, mMindNoteId,
                mPostTime, mPoster.toString()};
        return TextUtils.join(SEPRATOR, mem);
    }

    /**
     * create from String
     */
    public ACTLike(String str) {
        try {
            String[] mem = TextUtils.split(str, SEPRATOR);
            mId = Long.parseLong(mem[0]);
            mPosterId = Long.parseLong(mem[1]);
            mMindNoteId = Long.parseLong(mem[2]);
            mPostTime = Long.parseLong(mem[3]);

            mPoster = ZZUser.fromString(mem[4]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create a new like from a user
     */
    public static ACTLike createLike(ZZUser poster, long mindNoteId) {
        ACTLike like = new ACTLike();
        // The id stays 0 until onPostSucceed copies in the server's id; post time is whole
        // seconds, from currentTimeMillis divided by 1000.
        like.mId = 0;
        like.mPosterId = poster.getId();
        like.mMindNoteId = mindNoteId;
        like.mPostTime = System.currentTimeMillis() / 1000;

        like.mPoster = poster;

        return like;
    }

    /**
     * update like from server response
     */
    public void onPostSucceed(ACTLike response) {
        // The poster object is left as it is; only the four scalar fields are taken from the
        // response.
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

    public void setPoster(ZZUser user) {
        mPoster = user;
    }

    public ZZUser getPoster() {
        return mPoster;
    }
}
