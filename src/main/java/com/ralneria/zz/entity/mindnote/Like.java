/*
 * A like on a mind note, built from server JSON, from the SEPRATOR-joined text that toString()
 * writes, or locally through createLike with Comment.TEMP_ID as its id. Once the server answers,
 * onPostSucceed copies the server's id, poster id, note id and time onto the local like. The small
 * avatar is filled only by the JSON constructor.
 */
package com.ralneria.zz.entity.mindnote;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <code>
 *     ========================================
 *     1 如何创建一个赞
 *     调用{@link #createLike(com.ralneria.zz.entity.ZZUser, long)} 创建一条本地点赞
 *     =========================================
 *     2 点赞创建成功回调，调用{@link #onPostSucceed(Like)}
 *
 * </code>
 */
public final class Like implements Serializable {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MINDNOTE_ID = "mind_note_id";
    private static final String KEY_POST_TIME = "prop_time";
    private static final String KEY_AVATAR_SMALL = "avatar_small";

    public static final String SEPRATOR = "#,#";

    private long mId;
    private long mPosterId;
    private long mMindNoteId;
    private long mPostTime;
    private ZZUser mPoster;
    private String mAvatarSmall;

    /**
     * Only user_id is required; if it is missing, getLong throws, the exception is printed, and
     * the fields after it stay 0 or null. The note id comes from mind_note_id, else from
     * activity_note_id. has() checks only that a key is present, whereas the id, time and avatar
     * use isNull.
     */
    public Like(JSONObject jo) {
        try {
            if (!jo.isNull(KEY_ID))
                mId = jo.optLong(KEY_ID);
            mPosterId = jo.getLong(KEY_USER_ID);
            if (jo.has(KEY_MINDNOTE_ID)) {
                mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            } else if (jo.has("activity_note_id")) {
                mMindNoteId = jo.getLong("activity_note_id");
            }
            if (!jo.isNull(KEY_POST_TIME))
                mPostTime = jo.getLong(KEY_POST_TIME);
            if (!jo.isNull(KEY_AVATAR_SMALL))
                mAvatarSmall = jo.optString(KEY_AVATAR_SMALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Like() {
    }

    @Override
    public String toString() {
        // Order must match Like(String). The avatar is not written, so it is lost on a round trip;
        // a missing mPoster is written as an empty field.
        return TextUtils.join(SEPRATOR, new Object[]{mId, mPosterId, mMindNoteId, mPostTime,
                mPoster == null ? "" : mPoster.toString()});
    }

    /**
     * Parses the five positional tokens written by toString(). The poster token is passed to
     * ZZUser.fromString even when it is empty, and a parse failure leaves the later fields at
     * their defaults.
     */
    public Like(String text) {
        try {
            String[] tokens = TextUtils.split(text, SEPRATOR);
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
     * poster must be non-null. The time is in seconds, as in Comment.createComment, and
     * mAvatarSmall stays null.
     */
    public static Like createLike(ZZUser poster, long mindNoteId) {
        Like like = new Like();
        like.mId = Comment.TEMP_ID;
        like.mPosterId = poster.getId();
        like.mMindNoteId = mindNoteId;
        like.mPostTime = System.currentTimeMillis() / 1000;
        like.mPoster = poster;
        return like;
    }

    /**
     * mPoster and mAvatarSmall are left unchanged.
     */
    public void onPostSucceed(Like response) {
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

    public String getAvatarSmall() {
        return mAvatarSmall;
    }
}
