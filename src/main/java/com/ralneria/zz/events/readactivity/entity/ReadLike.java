/*
 * Models one user's like on a mind note. Like ReadComment, it can come from server JSON, from the
 * "#,#"-joined text that toString writes, or from createLike for immediate local display.
 * onPostSucceed later copies the server's id, poster id, note id and time into the local object,
 * leaving its poster object in place.
 */
package com.ralneria.zz.events.readactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

public class ReadLike implements Serializable {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MINDNOTE_ID = "activity_note_id";
    private static final String KEY_POST_TIME = "prop_time";
    private static final String KEY_USER = "user";

    public static final String SEPRATOR = "#,#";

    private long mId;
    private long mPosterId;
    private long mMindNoteId;
    private long mPostTime;
    private ZZUser mPoster;

    private ReadLike() {
    }

    /**
     * Reads the five fields in toString order. On any parse error the exception is printed, and
     * fields not yet reached keep their defaults.
     */
    public ReadLike(String like) {
        try {
            String[] infos = TextUtils.split(like, SEPRATOR);
            mId = Long.parseLong(infos[0]);
            mPosterId = Long.parseLong(infos[1]);
            mMindNoteId = Long.parseLong(infos[2]);
            mPostTime = Long.parseLong(infos[3]);
            mPoster = ZZUser.fromString(infos[4]);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The id stays 0 until onPostSucceed, and the post time is in seconds. poster must be
     * non-null.
     */
    public static ReadLike createLike(ZZUser poster, long mindNoteId) {
        ReadLike like = new ReadLike();
        like.mId = 0;
        like.mPosterId = poster.getId();
        like.mMindNoteId = mindNoteId;
        like.mPostTime = System.currentTimeMillis()/1000;
        like.mPoster = poster;
        return like;
    }

    public void onPostSucceed(ReadLike serverLike) {
        mId = serverLike.getId();
        mPosterId = serverLike.getPosterId();
        mMindNoteId = serverLike.getMindNoteId();
        mPostTime = serverLike.getPostTime();
    }

    /**
     * getLong throws for a missing or non-numeric key, so a like lacking user_id, activity_note_id
     * or prop_time stops parsing there; the error is printed and later fields are left unset. A
     * missing id becomes 1, and a missing user object falls back to ZZUser.getMe().
     */
    public ReadLike(JSONObject jsonObject) {
        try {
            if(jsonObject.has(KEY_ID))
                mId = jsonObject.getLong(KEY_ID);
            else
                mId = 1;
            mPosterId = jsonObject.getLong(KEY_USER_ID);
            mMindNoteId = jsonObject.getLong(KEY_MINDNOTE_ID);
            mPostTime = jsonObject.getLong(KEY_POST_TIME);
            if(jsonObject.has(KEY_USER))
                mPoster = new ZZUser(jsonObject.getJSONObject(KEY_USER));
            else
                mPoster = ZZUser.getMe();
        }catch(Exception e){
            e.printStackTrace();
        }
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

    @Override
    public String toString() {
        // Writes five fields in the order the String constructor reads them; the poster is written
        // by its own toString.
        String[] infos = new String[5];
        infos[0] = String.valueOf(mId);
        infos[1] = String.valueOf(mPosterId);
        infos[2] = String.valueOf(mMindNoteId);
        infos[3] = String.valueOf(mPostTime);
        infos[4] = mPoster.toString();
        return TextUtils.join(SEPRATOR, infos);
    }
}
