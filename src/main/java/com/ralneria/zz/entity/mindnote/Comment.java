/*
 * Comment on a mind note, built from server JSON, from the SEPRATOR-joined text that toString()
 * writes, or locally through createComment with id TEMP_ID. After a local comment is posted,
 * onPostSucceed copies the server's scalar fields onto it and keeps its own poster and at-user
 * objects. mBeCommentedId set to NO_AT (-1) marks a comment that replies to nobody, and hasAt()
 * tests exactly that field.
 */
package com.ralneria.zz.entity.mindnote;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <code>
 * ===================================
 * 1如何创建一条评论
 * 调用{@link #createComment(com.ralneria.zz.entity.ZZUser, ZZUser, long, long, String)}函数创建一条本地评论
 * 这条本地评论的id为{@link #TEMP_ID}
 * =====================================
 * 2评论创建成功回调，调用{@link #onPostSucceed(Comment)}
 * </code>
 */
public final class Comment implements Serializable {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MINDNOTE_ID = "mind_note_id";
    private static final String KEY_CONTENT = "comment_text_content";
    private static final String KEY_BECOMMENTED_ID = "be_commented_id";
    private static final String KEY_BE_AT_USER_ID = "at_user_id";
    private static final String KEY_POST_TIME = "comment_time";
    private static final String KEY_USER = "user";
    private static final String KEY_AT_USER = "at_user";

    public static final String SEPRATOR = "#,#";

    // marks a comment that replies to no one
    public static final long NO_AT = -1;
    // id of a local comment not posted yet
    public static final long TEMP_ID = 0;

    private long mId;
    private long mUid;
    private long mMindNoteId;
    private String mContent;
    // comment id that this one is replying to
    private long mBeCommentedId;
    private long mBeAtUserId;
    private long mPostTime;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;

    /**
     * Id, user id and content are required because getLong and getString throw when they are
     * missing. The catch leaves the later fields unset and always sets mBeCommentedId to NO_AT,
     * even if it was read before the failure. The note id falls back from mind_note_id to
     * activity_note_id and is otherwise 0. The at-user fields are read only when be_commented_id
     * is present, and a missing at_user_id then becomes NO_AT.
     */
    public Comment(JSONObject jo) {
        try {
            mId = jo.getLong(KEY_ID);
            mUid = jo.getLong(KEY_USER_ID);
            if (!jo.isNull(KEY_MINDNOTE_ID)) {
                mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
            } else if (!jo.isNull("activity_note_id")) {
                mMindNoteId = jo.getLong("activity_note_id");
            }
            mContent = jo.getString(KEY_CONTENT);
            if (!jo.isNull(KEY_POST_TIME)) {
                mPostTime = jo.getLong(KEY_POST_TIME);
            }
            mPoster = new ZZUser(jo.optJSONObject(KEY_USER));

            if (!jo.isNull(KEY_BECOMMENTED_ID)) {
                mBeCommentedId = jo.getLong(KEY_BECOMMENTED_ID);
                mBeAtUserId = jo.optLong(KEY_BE_AT_USER_ID, NO_AT);
                mBeAtUser = new ZZUser(jo.optJSONObject(KEY_AT_USER));
            } else {
                mBeCommentedId = NO_AT;
                mBeAtUserId = NO_AT;
            }
        } catch (Exception e) {
            mBeCommentedId = NO_AT;
        }
    }

    private Comment() {
    }

    @Override
    public String toString() {
        // Writes the nine fields in the order Comment(String) reads them. A missing at-user is
        // written as an empty field, which Comment(String) turns back into null.
        return TextUtils.join(SEPRATOR, new Object[]{mId, mUid, mMindNoteId,
                mContent, mBeCommentedId, mBeAtUserId, mPostTime,
                mPoster == null ? null : mPoster.toString(), mBeAtUser == null ? "" : mBeAtUser.toString()});
    }

    /**
     * Reverses toString() by splitting on SEPRATOR and parsing the tokens by position. On a bad
     * number or too few tokens, the exception is printed and every field after the failure keeps
     * its default (0 or null), so the result can be partly filled.
     */
    public Comment(String text) {
        try {
            String[] tokens = TextUtils.split(text, SEPRATOR);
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
     * poster must be non-null because its id is read. Pass NO_AT as beCommentedId for a top-level
     * comment; a null beAtUser stores NO_AT as the at-user id. The post time is in seconds: 123456
     * ms becomes 123.
     */
    public static Comment createComment(ZZUser poster, ZZUser beAtUser, long beCommentedId, long mindNoteId, String content) {
        Comment cmt = new Comment();
        cmt.mId = TEMP_ID;
        cmt.mUid = poster.getId();
        cmt.mMindNoteId = mindNoteId;
        cmt.mContent = content;
        cmt.mBeCommentedId = beCommentedId;
        cmt.mBeAtUserId = (beAtUser == null ? NO_AT : beAtUser.getId());
        cmt.mPostTime = System.currentTimeMillis() / 1000;
        cmt.mPoster = poster;
        cmt.mBeAtUser = beAtUser;
        return cmt;
    }

    /**
     * Copies the ids, content and time from the server's parsed Comment. mPoster and mBeAtUser are
     * left as they are, so user objects attached locally survive.
     */
    public void onPostSucceed(Comment response) {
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
     * Wraps the at-user id in fixed text; id 42 gives "zz421932ad".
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
