/*
 * Models a comment on a note, which may reply to another comment and name an at-user. It is built
 * in three ways: from a server JSON object, from the #,#-joined string that toString writes, or
 * locally through createComment with a temporary id, after which onPostSucceed copies the server's
 * values in. hasAt tests the replied-to id, not the at-user id, against NO_AT.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

/**
 * represents a comment belongs to one mind note
 */
public class ACTComment {
    private long mId;
    private long mUid;
    private long mMindNoteId;
    private String mContent;
    private long mBeCommentedId;
    private long mBeAtUserId;
    private long mPostTime;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;
    /**
     * Stored in mBeCommentedId and mBeAtUserId when there is no replied-to comment or at-user.
     */
    public static final long NO_AT = -1;
    /**
     * Id of a locally created comment until onPostSucceed replaces it with the server's id.
     */
    public static final long TEMP_ID = 0;

    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MINDNOTE_ID = "activity_note_id";
    private static final String KEY_CONTENT = "comment_text_content";
    private static final String KEY_BECOMMENTED_ID = "be_commented_id";
    private static final String KEY_BE_AT_USER_ID = "at_user_id";
    private static final String KEY_POST_TIME = "comment_time";
    private static final String KEY_USER = "user";
    private static final String KEY_AT_USER = "at_user";

    public static final String SEPRATOR = "#,#";

    public ACTComment(JSONObject jo) {
        // These six reads are required: a missing id, user_id, activity_note_id,
        // comment_text_content, comment_time or user object throws and leaves the later fields
        // unset.
        try {
            mId = jo.getLong(KEY_ID);
            mUid = jo.getLong(KEY_USER_ID);
            mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            mContent = jo.getString(KEY_CONTENT);
            mPostTime = jo.getLong(KEY_POST_TIME);
            mPoster = new ZZUser(jo.getJSONObject(KEY_USER));

            // isNull is true for an absent key and for a JSON null, so either one means no reply.
            // In a reply at_user_id falls back to NO_AT, but the at_user object is required; if it
            // is missing, the catch sets mBeCommentedId back to NO_AT, so hasAt returns false even
            // though a reply id was read.
            if (!jo.isNull(KEY_BECOMMENTED_ID)) {
                mBeCommentedId = jo.getLong(KEY_BECOMMENTED_ID);
                mBeAtUserId = jo.optLong(KEY_BE_AT_USER_ID, NO_AT);
                mBeAtUser = new ZZUser(jo.getJSONObject(KEY_AT_USER));
            } else {
                mBeCommentedId = NO_AT;
                mBeAtUserId = NO_AT;
            }
        } catch (Exception e) {
            mBeCommentedId = NO_AT;
        }
    }

    private ACTComment() {

    }

    @Override
    public String toString() {
        // A null at-user is written as an empty string, which the string constructor turns back
        // into null at position 8.
        Object[] mem = new Object[]{mId, mUid, mMindNoteId, mContent, mBeCommentedId,
                mBeAtUserId, mPostTime, mPoster == null ? null : mPoster.toString(),
                mBeAtUser == null ? "" : mBeAtUser.toString()
        };
        return TextUtils.join(SEPRATOR, mem);
    }

    public ACTComment(String str) {
        try {
            String[] mem = TextUtils.split(str, SEPRATOR);
            mId = Long.parseLong(mem[0]);
            mUid = Long.parseLong(mem[1]);
            mMindNoteId = Long.parseLong(mem[2]);
            mContent = mem[3];
            mBeCommentedId = Long.parseLong(mem[4]);
            mBeAtUserId = Long.parseLong(mem[5]);
            mPostTime = Long.parseLong(mem[6]);
            mPoster = ZZUser.fromString(mem[7]);
            mBeAtUser = TextUtils.isEmpty(mem[8]) ? null : ZZUser.fromString(mem[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ACTComment createComment(ZZUser poster, ZZUser beAtUser, long becommentId, long mindNoteId, String content) {
        ACTComment cmt = new ACTComment();
        cmt.mId = TEMP_ID;
        cmt.mUid = poster.getId();
        cmt.mMindNoteId = mindNoteId;
        cmt.mContent = content;
        cmt.mBeCommentedId = becommentId;
        cmt.mBeAtUserId = beAtUser == null ? NO_AT : beAtUser.getId();
        // Post time is in whole seconds: the milliseconds are divided by 1000, so 1500 ms gives 1.
        cmt.mPostTime = System.currentTimeMillis() / 1000;
        cmt.mPoster = poster;
        cmt.mBeAtUser = beAtUser;
        return cmt;
    }

    /**
     * Only the scalar fields are copied from the response; the poster and at-user objects on this
     * instance are kept.
     */
    public void onPostSucceed(ACTComment response) {
        mId = response.getId();
        mUid = response.getPosterId();
        mMindNoteId = response.getMindNoteId();
        mContent = response.getContent();
        mBeCommentedId = response.getBeCommentedId();
        mBeAtUserId = response.getBeAtUserId();
        mPostTime = response.getPostTime();
    }

    public long getId() {
        return mId;
    }

    public boolean hasAt() {
        return mBeCommentedId != NO_AT;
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

    /**
     * Puts the at-user id between a fixed prefix and suffix; without an at-user the id part is -1.
     */
    public String getBeAtIMUserId() {
        return "zz" + mBeAtUserId + "1932ad";
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPoster(ZZUser user) {
        mPoster = user;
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
