/*
 * Models a comment on a mind note that may reply to another comment and name an at user. It can be
 * built three ways: from server JSON, from the "#,#"-joined text that toString writes, or locally
 * by createComment before upload. After upload, onPostSucceed copies the server's ids and time
 * into the local instance. Serializable, so it can also be passed whole between components.
 */
package com.ralneria.zz.events.readactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

public class ReadComment implements Serializable {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_BECOMMENTED_ID = "be_commented_id";
    private static final String KEY_MINDNOTE_ID = "activity_note_id";
    private static final String KEY_POST_TIME = "comment_time";
    private static final String KEY_CONTENT = "comment_text_content";

    private static final String KEY_BE_AT_USER_ID = "at_user_id";
    private static final String KEY_USER = "user";
    private static final String KEY_AT_USER = "at_user";

    /**
     * Field separator shared by toString and the String constructor; fields are read back by their
     * position.
     */
    public static final String SEPRATOR = "#,#";
    public static final long NO_AT = -1; // not be-commeted id
    public static final long TEMP_ID = 0; // temp id

    private long mId;
    private long mUid;
    private long mMindNoteId;
    private String mContent;
    private long mBeCommentedId;
    /**
     * Starts at NO_AT so a text parse that fails before the sixth field still reports no at user.
     */
    private long mBeAtUserId = NO_AT;
    private long mPostTime;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;


    private ReadComment() {
    }

    /**
     * Reverses toString, reading nine fields in the same order. Any parse failure is printed and
     * swallowed, and fields not yet reached keep their defaults; for example, a non-numeric first
     * field leaves every field unset. The ninth field is empty when toString had no at user, and
     * that gives a null at user here.
     */
    public ReadComment(String comment) {
        try {
            String[] infos = TextUtils.split(comment, SEPRATOR);
            mId = Long.parseLong(infos[0]);
            mUid = Long.parseLong(infos[1]);
            mMindNoteId = Long.parseLong(infos[2]);
            mContent = infos[3];
            mBeCommentedId = Long.parseLong(infos[4]);
            mBeAtUserId = Long.parseLong(infos[5]);
            mPostTime = Long.parseLong(infos[6]);
            mPoster = ZZUser.fromString(infos[7]);
            mBeAtUser = TextUtils.isEmpty(infos[8]) ? null : ZZUser.fromString(infos[8]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ReadComment(JSONObject jsonObject) {
        mMindNoteId = jsonObject.optLong(KEY_MINDNOTE_ID);
        mContent = jsonObject.optString(KEY_CONTENT);
        mPostTime = jsonObject.optLong(KEY_POST_TIME);
        mId = jsonObject.optLong(KEY_ID);
        mUid = jsonObject.optLong(KEY_USER_ID);
        mPoster = new ZZUser(jsonObject.optJSONObject(KEY_USER));
        // A present, non-null be_commented_id marks a reply, and only then are the at user id and
        // object read. An absent or JSON null value sets both ids to -1, the NO_AT value.
        if (!jsonObject.isNull(KEY_BECOMMENTED_ID)) {
            mBeCommentedId = jsonObject.optLong(KEY_BECOMMENTED_ID);
            mBeAtUserId = jsonObject.optLong(KEY_BE_AT_USER_ID);
            mBeAtUser = new ZZUser(jsonObject.optJSONObject(KEY_AT_USER));
        } else {
            mBeCommentedId = -1L;
            mBeAtUserId = NO_AT;
        }
    }

    /**
     * Builds a comment for immediate local display before the server has assigned an id; mId stays
     * TEMP_ID until onPostSucceed. poster must be non-null, and a null beAtUser gives NO_AT as the
     * at user id.
     */
    public static ReadComment createComment(ZZUser poster, ZZUser beAtUser, long beCommentedId,
                                            long mindNoteId, String content) {
        ReadComment comment = new ReadComment();
        comment.mId = TEMP_ID;
        comment.mUid = poster.getId();
        comment.mMindNoteId = mindNoteId;
        comment.mContent = content;
        comment.mBeCommentedId = beCommentedId;
        comment.mBeAtUserId = beAtUser == null ? NO_AT : beAtUser.getId();
        // Post time is stored in whole seconds; for example, 12345678 ms becomes 12345.
        comment.mPostTime = System.currentTimeMillis() / 1000L;
        comment.mPoster = poster;
        comment.mBeAtUser = beAtUser;
        return comment;
    }

    /**
     * Copies ids, content and time from the server's copy into this same instance, so lists
     * already holding it see the update. The poster and at user objects are left as they were.
     */
    public void onPostSucceed(ReadComment serverComment) {
        mId = serverComment.getId();
        mUid = serverComment.getPosterId();
        mMindNoteId = serverComment.getMindNoteId();
        mContent = serverComment.getContent();
        mBeCommentedId = serverComment.getBeCommentedId();
        mBeAtUserId = serverComment.getBeAtUserId();
        mPostTime = serverComment.getPostTime();
    }

    public long getId() {
        return mId;
    }

    /**
     * True when the replied-to comment id differs from -1; JSON without be_commented_id gives
     * false, and so does createComment called with -1.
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
     * Places the at user id between fixed text. For example, id 42 gives "zz421932ad", and with no
     * at user the id -1 gives "zz-11932ad".
     */
    public String getBeAtIMUserId() {
        return "zz"+mBeAtUserId+"1932ad";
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

    @Override
    public String toString() {
        // Writes nine fields in the order the String constructor expects. A null poster is joined
        // as the text "null", while a null at user is written as an empty field that the reader
        // turns back into null.
        String[] infos = new String[9];
        infos[0] = String.valueOf(mId);
        infos[1] = String.valueOf(mUid);
        infos[2] = String.valueOf(mMindNoteId);
        infos[3] = String.valueOf(mContent);
        infos[4] = String.valueOf(mBeCommentedId);
        infos[5] = String.valueOf(mBeAtUserId);
        infos[6] = String.valueOf(mPostTime);
        infos[7] = mPoster == null ? null : mPoster.toString();
        infos[8] = mBeAtUser == null ? "" : mBeAtUser.toString();
        return TextUtils.join(SEPRATOR, infos);
    }
}
