/*
 * Comment on an article note, built in three ways: from server JSON, from the "#,#"-joined string
 * that toString produces, or locally through createComment before the server answers. A locally
 * built comment holds TEMP_ID until onPostSucceed copies the server's id, time and other values
 * over it. A be-commented id of -1 marks a comment that replies to no other comment, and hasAt
 * tests for it.
 */
package com.ralneria.zz.events.doublehundredactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

import java.util.Arrays;

public class DoubleComment {

    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER = "user";
    private static final String KEY_AT_USER = "at_user";
    private static final String KEY_MINDNOTE_ID = "article_comment_id";
    private static final String KEY_CONTENT = "comment_text_content";
    private static final String KEY_POST_TIME = "comment_time";
    private static final String KEY_BECOMMENTED_ID = "be_commented_id";
    private static final String KEY_BE_AT_USER_ID = "at_user_id";

    public static final String SEPRATOR = "#,#";
    public static final long TEMP_ID = 0L;
    /**
     * Sentinel for "no target", used for mBeCommentedId and mBeAtUserId here and checked by
     * DoubleAPI before sending be_commented_id.
     */
    public static final long NO_AT = -1L;
    private long mId;
    private long mUid;
    private long mMindNoteId;
    private String mContent;
    private long mBeCommentedId;
    private long mBeAtUserId;
    private long mPostTime;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;

    public DoubleComment(JSONObject jo) {
        try {
            // getLong and getString throw on a missing or mistyped key; the catch then keeps the
            // fields already read and leaves later ones at their defaults.
            mId = jo.getLong(KEY_ID);
            mUid = jo.getLong(KEY_USER_ID);
            if (!jo.isNull(KEY_MINDNOTE_ID)) {
                mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            }
            mContent = jo.getString(KEY_CONTENT);
            mPostTime = jo.getLong(KEY_POST_TIME);
            mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
            // The at-user fields are read only when be_commented_id is present; optLong falls back
            // to NO_AT when at_user_id is absent.
            if (!jo.isNull(KEY_BECOMMENTED_ID)) {
                mBeCommentedId = jo.getLong(KEY_BECOMMENTED_ID);
                mBeAtUserId = jo.optLong(KEY_BE_AT_USER_ID, NO_AT);
                mBeAtUser = new ZZUser(jo.getJSONObject(KEY_AT_USER));
            } else {
                mBeCommentedId = -1;
                mBeAtUserId = -1;
            }
        } catch (Exception e) {
            // Any parse failure marks the comment as replying to no other comment, so hasAt
            // returns false.
            mBeCommentedId = -1;
        }
    }

    private DoubleComment() {
    }

    @Override
    public String toString() {
        // Nine parts joined in the order the packing constructor reads them; a missing at-user
        // becomes an empty part so unpacking can restore null.
        return TextUtils.join(SEPRATOR, new Object[]{mId,
                mUid,
                mMindNoteId,
                mContent,
                mBeCommentedId,
                mBeAtUserId,
                mPostTime,
                mPoster == null ? null : mPoster.toString(),
                mBeAtUser == null ? "" : mBeAtUser.toString()
        });
    }

    public DoubleComment(String packedData) {

        try {
            String[] parts = TextUtils.split(packedData, SEPRATOR);
            // Extra parts come from SEPRATOR inside the content and are joined back into it.
            int extra = Math.max(0, parts.length - 9);
            mId = Long.parseLong(parts[0]);
            mUid = Long.parseLong(parts[1]);
            mMindNoteId = Long.parseLong(parts[2]);
            // For content "a#,#b" the split yields 10 parts and extra is 1. Parts 3 and 4 are
            // joined back into "a#,#b", and the be-commented id is read from part 5.
            mContent = TextUtils.join(SEPRATOR, Arrays.copyOfRange(parts, 3, 4 + extra));
            mBeCommentedId = Long.parseLong(parts[4 + extra]);
            mBeAtUserId = Long.parseLong(parts[5 + extra]);
            mPostTime = Long.parseLong(parts[6 + extra]);
            mPoster = ZZUser.fromString(parts[7 + extra]);
            mBeAtUser = TextUtils.isEmpty(parts[8 + extra]) ? null : ZZUser.fromString(parts[8 + extra]);
        } catch (Exception e) {
            // The exception is printed, not thrown; fields parsed so far stay set and the rest
            // keep 0 or null.
            e.printStackTrace();
        }
    }

    public static DoubleComment createComment(ZZUser poster, ZZUser beAtUser, long beCommentedId, long noteId, String content) {
        DoubleComment cmt = new DoubleComment();
        // TEMP_ID (0) marks a comment the server has not yet given an id; an absent beAtUser gives
        // an at-user id of -1.
        cmt.mId = TEMP_ID;
        cmt.mUid = poster.getId();
        cmt.mMindNoteId = noteId;
        cmt.mContent = content;
        cmt.mBeCommentedId = beCommentedId;
        cmt.mBeAtUserId = beAtUser == null ? -1 : beAtUser.getId();
        // Whole seconds since the epoch, e.g. 12,345 ms becomes 12.
        cmt.mPostTime = System.currentTimeMillis() / 1000;
        cmt.mPoster = poster;
        cmt.mBeAtUser = beAtUser;
        return cmt;
    }

    /*
        设置从服务器获得的真实数据
     */
    public void onPostSucceed(DoubleComment reponseComment) {
        // Only ids, content and time are overwritten; the poster and at-user objects set locally
        // stay in place.
        mId = reponseComment.getId();
        mUid = reponseComment.getPosterId();
        mMindNoteId = reponseComment.getMindNoteId();
        mContent = reponseComment.getContent();
        mBeCommentedId = reponseComment.getBeCommentedId();
        mBeAtUserId = reponseComment.getBeAtUserId();
        mPostTime = reponseComment.getPostTime();
    }

    public long getId() {
        return mId;
    }

    public boolean hasAt() {
        // True for any be-commented id other than -1, including 0.
        return mBeCommentedId != -1;
    }

    public long getBeCommentedId() {
        return mBeCommentedId;
    }

    public long getPosterId() {
        return mUid;
    }

    public long getMindNoteId() {
        return mMindNoteId;
    }

    public String getContent() {
        return mContent;
    }

    public long getBeAtUserId() {
        return mBeAtUserId;
    }

    public String getBeAtIMUserId() {
        // Puts fixed text around the at-user id; with no at-user the id part reads -1.
        return "zz" + mBeAtUserId + "1932ad";
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPoster(ZZUser poster) {
        mPoster = poster;
    }

    public void setBeCmtUser(ZZUser user) {
        mBeAtUser = user;
    }

    public ZZUser getPoster() {
        return mPoster;
    }

    public ZZUser getBeAtUser() {
        return mBeAtUser;
    }
}
