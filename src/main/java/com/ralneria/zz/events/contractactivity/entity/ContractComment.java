/*
 * Models a comment on a mind note, built in three ways: from a server JSON object, as a local
 * draft through createComment, or by parsing a string produced by toString. toString and the
 * String constructor form a round trip over nine fields joined by SEPRATOR in a fixed order. A
 * draft keeps TEMP_ID until onPostSucceed copies the server's stored values into it; that copy
 * leaves the poster and at-user objects as they were.
 */
package com.ralneria.zz.events.contractactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

public class ContractComment {

    /**
     * Field delimiter shared by toString and the String constructor, so both sides must use the
     * same value.
     */
    public static final String SEPRATOR = "#,#";
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AT_USER = "at_user";
    private static final String KEY_BECOMMENTED_ID = "be_commented_id";
    private static final String KEY_BE_AT_USER_ID = "at_user_id";
    private static final String KEY_COMMENT_TIME = "comment_time";
    private static final String KEY_USER = "user";
    private static final String KEY_ACTIVITY_NOTE_ID = "activity_note_id";
    private static final String KEY_COMMENT_TEXT_CONTENT = "comment_text_content";
    /**
     * Id held by a comment that the server has not yet confirmed.
     */
    public static final long TEMP_ID = 0;
    /**
     * Sentinel meaning no reply target, used in both mBeCommentedId and mBeAtUserId.
     */
    public static final long NO_AT = -1;

    private long mBeAtUserId = NO_AT;
    private long mId;
    private long mUid;
    private long mMindNoteId;
    private String mContent;
    private long mBeCommentedId;
    private long mPostTime;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;

    private ContractComment() {
    }

    public ContractComment(String value) {
        try {
            // Token order must match toString: id, uid, mind note id, content, commented id,
            // at-user id, post time, poster, at-user. On a malformed or missing token the
            // exception is swallowed, so fields parsed before it keep their values and the rest
            // stay at their defaults.
            String[] tokens = TextUtils.split(value, SEPRATOR);
            int index = 0;

            mId = Long.parseLong(tokens[index++]);
            mUid = Long.parseLong(tokens[index++]);
            mMindNoteId = Long.parseLong(tokens[index++]);
            mContent = tokens[index++];
            mBeCommentedId = Long.parseLong(tokens[index++]);
            mBeAtUserId = Long.parseLong(tokens[index++]);
            mPostTime = Long.parseLong(tokens[index++]);
            mPoster = ZZUser.fromString(tokens[index++]);
            // An empty last token, which toString writes when there is no at-user, becomes null.
            mBeAtUser = (TextUtils.isEmpty(tokens[index])) ? null : ZZUser.fromString(tokens[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ContractComment(JSONObject jo) {
        mMindNoteId = jo.optLong(KEY_ACTIVITY_NOTE_ID);
        mContent = jo.optString(KEY_COMMENT_TEXT_CONTENT);
        mPostTime = jo.optLong(KEY_COMMENT_TIME);
        mId = jo.optLong(KEY_ID);
        mUid = jo.optLong(KEY_USER_ID);
        mPoster = new ZZUser(jo.optJSONObject(KEY_USER));

        // isNull is true for a missing or JSON-null be_commented_id; in that case both reply
        // fields become NO_AT and mBeAtUser stays null. Otherwise missing numeric fields read as 0
        // through optLong.
        if (!jo.isNull(KEY_BECOMMENTED_ID)) {
            mBeCommentedId = jo.optLong(KEY_BECOMMENTED_ID);
            mBeAtUserId = jo.optLong(KEY_BE_AT_USER_ID);
            mBeAtUser = new ZZUser(jo.optJSONObject(KEY_AT_USER));
        } else {
            mBeCommentedId = NO_AT;
            mBeAtUserId = NO_AT;
        }
    }

    public static ContractComment createComment(ZZUser poster,
                                                ZZUser atUser,
                                                long commentedId,
                                                long mindNoteId,
                                                String content) {
        ContractComment comment = new ContractComment();
        comment.mId = TEMP_ID;
        comment.mUid = poster.getId();
        comment.mMindNoteId = mindNoteId;
        comment.mContent = content;
        comment.mBeCommentedId = commentedId;
        // A null atUser leaves the at-user id at NO_AT, but commentedId is stored as passed, so
        // hasAt depends on commentedId alone.
        comment.mBeAtUserId = (null == atUser) ? NO_AT : atUser.getId();
        // Stored in whole seconds, so 1500 ms truncates to 1.
        comment.mPostTime = System.currentTimeMillis() / 1000;
        comment.mPoster = poster;
        comment.mBeAtUser = atUser;
        return comment;
    }

    public void onPostSucceed(ContractComment response) {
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

    /**
     * Decided by mBeCommentedId, not by whether an at-user object is set.
     */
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
     * Wraps the at-user id in a fixed prefix and suffix. For example, id 7 gives "zz71932ad", and
     * NO_AT gives "zz-11932ad".
     */
    public String getBeAtIMUserId() {
        return "zz" + mBeAtUserId + "1932ad";
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPoster(ZZUser user) {
        this.mPoster = user;
    }

    public void setBeCmtUser(ZZUser user) {
        this.mBeAtUser = user;
    }

    public ZZUser getPoster() {
        return mPoster;
    }

    public ZZUser getBeAtUser() {
        return mBeAtUser;
    }

    @Override
    public String toString() {
        // A missing at-user is written as an empty string so that the String constructor restores
        // it as null.
        return TextUtils.join(SEPRATOR,
                new Object[]{
                        mId,
                        mUid,
                        mMindNoteId,
                        mContent,
                        mBeCommentedId,
                        mBeAtUserId,
                        mPostTime,
                        (null == mPoster) ? null : mPoster.toString(),
                        (null == mBeAtUser) ? "" : mBeAtUser.toString()
                }
        );
    }
}
