/*
 * Represents one comment on a mind note. It can be built from server JSON, from the string
 * toString produces, or locally by createComment before the server assigns an id. A local comment
 * carries TEMP_ID and the device clock. onPostSucceed later copies the server's ids, content,
 * reply target and time into it, leaving the poster and at-user objects unchanged. A
 * mBeCommentedId equal to NO_AT marks a comment that replies to no one, which is what hasAt tests.
 */
package com.ralneria.zz.events.qaanddoonething.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

public class QDComment implements Serializable {

    private final static String KEY_ID = "id";
    private final static String KEY_USER = "user";
    private final static String KEY_USER_ID = "user_id";
    private final static String KEY_MINDNOTE_ID = "article_comment_id";
    private final static String KEY_CONTENT = "comment_text_content";
    private final static String KEY_POST_TIME = "comment_time";
    private final static String KEY_BECOMMENTED_ID = "be_commented_id";
    private final static String KEY_AT_USER = "at_user";
    private final static String KEY_BE_AT_USER_ID = "at_user_id";

    private long mId;
    private long mUid;
    private long mBeAtUserId;
    private long mBeCommentedId;
    private long mMindNoteId;
    private long mPostTime;
    private String mContent;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;

    /**
     * Placeholder id given by createComment until onPostSucceed copies in the server's id.
     */
    public static final long TEMP_ID = 0;
    /**
     * Sentinel for "no reply target"; it equals the -1 the JSON constructor writes.
     */
    public final static long NO_AT = -1;

    /**
     * Field delimiter shared by toString and the String constructor. Content that contains this
     * sequence splits into extra tokens and shifts every later field.
     */
    public static final String SEPRATOR = "#,#";

    public QDComment(JSONObject jo) {
        try {
            mId = jo.getLong(KEY_ID);
            mUid = jo.getLong(KEY_USER_ID);
            // article_comment_id may be null in the reply; mMindNoteId then stays 0.
            if(!jo.isNull(KEY_MINDNOTE_ID)) {
                mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            }
            mContent = jo.getString(KEY_CONTENT);
            mPostTime = jo.getLong(KEY_POST_TIME);
            mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
            // A non-null be_commented_id marks a reply. at_user_id falls back to NO_AT when
            // absent, but at_user must be present or the catch below runs.
            if (!jo.isNull(KEY_BECOMMENTED_ID)) {
                mBeCommentedId = jo.getLong(KEY_BECOMMENTED_ID);
                mBeAtUserId = jo.optLong(KEY_BE_AT_USER_ID, NO_AT);
                mBeAtUser = new ZZUser(jo.getJSONObject(KEY_AT_USER));
            } else {
                mBeCommentedId = -1;
                mBeAtUserId = -1;
            }
        } catch (Exception e) {
            // Any failure, including a missing required key, marks the comment as not a reply.
            // Fields read before the failure keep their values.
            mBeCommentedId = -1;
        }
    }

    private QDComment() {
    }

    /**
     * Joins nine fields in the fixed order the String constructor reads back by index. A null
     * poster is written as the text "null", while a null at-user becomes an empty last token.
     */
    @Override
    public String toString() {
        return TextUtils.join(SEPRATOR, new Object[]{
                mId, mUid, mMindNoteId, mContent, mBeCommentedId, mBeAtUserId, mPostTime,
                mPoster == null ? null : mPoster.toString(),
                mBeAtUser == null ? "" : mBeAtUser.toString()
        });
    }

    /**
     * An empty ninth token means no at-user. With fewer than nine tokens, or a non-numeric id
     * field, the exception is logged and the remaining fields keep their defaults.
     */
    public QDComment(String str) {
        try {
            String[] tokens = TextUtils.split(str, SEPRATOR);
            mId = Long.parseLong(tokens[0]);
            mUid = Long.parseLong(tokens[1]);
            mMindNoteId = Long.parseLong(tokens[2]);
            mContent = tokens[3];
            mBeCommentedId = Long.parseLong(tokens[4]);
            mBeAtUserId = Long.parseLong(tokens[5]);
            mPostTime = Long.parseLong(tokens[6]);
            mPoster = ZZUser.fromString(tokens[7]);
            mBeAtUser = TextUtils.isEmpty(tokens[8]) ? null : ZZUser.fromString(tokens[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The post time is the device clock in seconds (currentTimeMillis / 1000). A null beAtUser
     * gives NO_AT as the at-user id; the caller supplies beCommentedId directly.
     */
    public static QDComment createComment(ZZUser user, ZZUser beAtUser,  long beCommentedId, long dd_id, String content) {
        QDComment cmt = new QDComment();
        cmt.mId = TEMP_ID;
        cmt.mUid = user.getId();
        cmt.mMindNoteId = dd_id;
        cmt.mContent = content;
        cmt.mBeCommentedId = beCommentedId;
        cmt.mBeAtUserId = beAtUser == null ? NO_AT : beAtUser.getId();
        cmt.mPostTime = System.currentTimeMillis() / 1000;
        cmt.mPoster = user;
        cmt.mBeAtUser = beAtUser;
        return cmt;
    }

    /**
     * Leaves mPoster and mBeAtUser as they were, so objects set locally survive the server reply.
     */
    public void onPostSucceed(QDComment response) {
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

    public String getBeAtIMUserId() {
        return "zz" + mBeAtUserId + "1932ad";
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPoster(ZZUser user) {
        this.mPoster = user;
    }

    public void setBeCmtUser(ZZUser mBeAtUser) {
        this.mBeAtUser = mBeAtUser;
    }

    public ZZUser getPoster() {
        return mPoster;
    }

    public ZZUser getBeAtUser() {
        return mBeAtUser;
    }

}
