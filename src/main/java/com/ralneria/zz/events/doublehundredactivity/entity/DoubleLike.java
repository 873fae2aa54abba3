/*
 * Like on a mind note, built from server JSON, from the "#,#"-joined string of toString, or
 * locally by createLike with a placeholder id until onPostSucceed copies the server's values in.
 */
package com.ralneria.zz.events.doublehundredactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

public class DoubleLike {

    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER = "user";
    private static final String KEY_MINDNOTE_ID = "mind_note_id";
    private static final String KEY_POST_TIME = "prop_time";

    public static final String SEPRATOR = "#,#";
    private long mId;
    private long mPosterId;
    private long mMindNoteId;
    private long mPostTime;
    private ZZUser mPoster;

    public DoubleLike(JSONObject jo) {
        try {
            // A response without id gets 1, and one without mind_note_id keeps 0.
            if (jo.has(KEY_ID)) {
                mId = jo.getLong(KEY_ID);
            } else {
                mId = 1;
            }
            mPosterId = jo.getLong(KEY_USER_ID);
            if (jo.has(KEY_MINDNOTE_ID)) {
                mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            }
            mPostTime = jo.getLong(KEY_POST_TIME);

            // A like with no embedded user is assigned the current user from ZZUser.getMe().
            if (jo.has(KEY_USER)) {
                mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
            } else {
                mPoster = ZZUser.getMe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DoubleLike() {
    }

    @Override
    public String toString() {
        // Five parts in the order the packing constructor reads them; mPoster must be set, since
        // its toString is called directly.
        return TextUtils.join(SEPRATOR, new Object[]{
                mId,
                mPosterId,
                mMindNoteId,
                mPostTime,
                mPoster.toString()
        });
    }

    public DoubleLike(String packedData) {

        try {
            String[] parts = TextUtils.split(packedData, SEPRATOR);
            mId = Long.parseLong(parts[0]);
            mPosterId = Long.parseLong(parts[1]);
            mMindNoteId = Long.parseLong(parts[2]);
            mPostTime = Long.parseLong(parts[3]);
            mPoster = ZZUser.fromString(parts[4]);
        } catch (Exception e) {
            // A malformed string is printed, not thrown; parsed fields stay and the rest keep
            // their defaults.
            e.printStackTrace();
        }
    }

    public static DoubleLike createLike(ZZUser poster, long noteId) {
        DoubleLike like = new DoubleLike();
        // Reuses DoubleComment's TEMP_ID (0) to mark an unconfirmed like; the post time is in
        // whole seconds.
        like.mId = DoubleComment.TEMP_ID;
        like.mPosterId = poster.getId();
        like.mMindNoteId = noteId;
        like.mPostTime = System.currentTimeMillis() / 1000;
        like.mPoster = poster;
        return like;
    }

    /*
        设置从服务器获得的真实数据
     */
    public void onPostSucceed(DoubleLike like) {
        // mPoster keeps the local object; only the ids and time come from the server copy.
        mId = like.getId();
        mPosterId = like.getPosterId();
        mMindNoteId = like.getMindNoteId();
        mPostTime = like.getPostTime();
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
