/*
 * Maps one comment's JSON to fields, including the commenter and an optional mentioned user as
 * nested objects, or builds an unsent local comment through createComment. The JSON constructor
 * checks each nullable key with isNull first. When such a key is absent or JSON null, its id keeps
 * 0 and its nested object keeps null. getId returns TEMP_ID for a local comment. hasAt looks at
 * the nested mention object, not the id, so it answers the same way for both kinds of comment.
 */
package com.ralneria.zz.semsg.entity;

import org.json.JSONObject;

/** 涂鸦评论实体 */

public class MindComment {
    /** 临时涂鸦 id(compose) */
    public static final long TEMP_ID = 0;

    /** 未 @ 任何人 */
    public static final long NO_AT = -1;

    private static final String KEY_COMMENT_TEXT_CONTENT = "comment_text_content";
    private static final String KEY_ID = "id";
    private static final String KEY_MIND_NOTE_ID = "mind_note_id";
    private static final String KEY_AT_USER_ID = "at_user_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_BE_COMMENTED_ID = "be_commented_id";
    private static final String KEY_AT_USER = "at_user";
    private static final String KEY_USER = "user";

    private String mCommentTextContent;
    private long mId;
    private long mMindNoteId;
    private long mAtUserId; // 0 for at no one
    private long mUserId;
    private long mBeCommentedId;
    private CommentAtUser mCommentAtUser; // null for at no one
    private CommentUser mCommentUser;

    /**
     * Inner (non-static) class, so each instance belongs to an enclosing MindComment. A missing id
     * reads as 0 and a missing nickname as an empty string, as optLong and optString give.
     */
    public class CommentUser {
        private static final String KEY_ID = "id";
        private static final String KEY_NICKNAME = "nickname";
        private long mId;
        private String mNickName;

        public CommentUser(JSONObject jo) {
            mId = jo.optLong(KEY_ID);
            mNickName = jo.optString(KEY_NICKNAME);
        }

        public long getId() {
            return mId;
        }

        public String getNickName() {
            return mNickName;
        }
    }

    /**
     * Same shape and parsing as CommentUser, kept as a separate type for the mentioned user.
     */
    public class CommentAtUser {
        private static final String KEY_ID = "id";
        private static final String KEY_NICKNAME = "nickname";
        private long mId;
        private String mNickName;

        public CommentAtUser(JSONObject jo) {
            mId = jo.optLong(KEY_ID);
            mNickName = jo.optString(KEY_NICKNAME);
        }

        public long getId() {
            return mId;
        }

        public String getNickName() {
            return mNickName;
        }
    }

    public MindComment(){}

    public MindComment(JSONObject jo) {
        mCommentTextContent = jo.optString(KEY_COMMENT_TEXT_CONTENT);
        mId = jo.optLong(KEY_ID);
        mMindNoteId = jo.optLong(KEY_MIND_NOTE_ID);
        mUserId = jo.optLong(KEY_USER_ID);
        // isNull is true for both a missing key and JSON null, and either way the id keeps 0. This
        // path never stores NO_AT.
        if (!jo.isNull(KEY_AT_USER_ID))
            mAtUserId = jo.optLong(KEY_AT_USER_ID);
        if (!jo.isNull(KEY_BE_COMMENTED_ID))
            mBeCommentedId = jo.optLong(KEY_BE_COMMENTED_ID);
        // A mention is recorded only when at_user is present. Otherwise mCommentAtUser stays null,
        // which is the case hasAt reports as false.
        if (!jo.isNull(KEY_AT_USER))
            mCommentAtUser = new CommentAtUser(jo.optJSONObject(KEY_AT_USER));
        if (!jo.isNull(KEY_USER))
            mCommentUser = new CommentUser(jo.optJSONObject(KEY_USER));
    }

    public String getCommentTextContent() {
        return mCommentTextContent;
    }

    public long getId() {
        return mId;
    }

    public long getMindNoteId() {
        return mMindNoteId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getAtUserId() {
        return mAtUserId;
    }

    public long getBeCommentedId() {
        return mBeCommentedId;
    }

    public CommentAtUser getCommentAtUser() {
        return mCommentAtUser;
    }

    public CommentUser getCommentUser() {
        return mCommentUser;
    }

    /**
     * Tests the object rather than mAtUserId because the two creation paths store different ids
     * for "nobody": 0 from JSON and NO_AT from createComment.
     */
    public boolean hasAt() {
        return mCommentAtUser != null;
    }

    /**
     * create a temp comment
     */
    public static MindComment createComment(CommentUser user, CommentAtUser at, long beCommentedId, long mindNoteId, String commentTxt){
        // Builds a local comment whose id is TEMP_ID (0); mUserId stays 0.
        MindComment c = new MindComment();
        c.mId = TEMP_ID;
        c.mMindNoteId = mindNoteId;
        c.mCommentTextContent = commentTxt;
        c.mBeCommentedId = beCommentedId;
        // Example: a null at gives NO_AT (-1), and an at-user with id 42 gives 42.
        c.mAtUserId  =  at == null? NO_AT : at.getId();
        c.mCommentUser = user;
        c.mCommentAtUser = at;
        return c;
    }
}
