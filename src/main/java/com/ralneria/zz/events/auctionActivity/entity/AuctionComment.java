/*
 * Comment on a mind note, built in one of three ways: from a server JSON object, from the
 * #,#-joined text that toString writes, or locally through createComment before posting. A local
 * comment carries TEMP_ID and the device time until onPostSucceed copies the server's ids and time
 * into it. When a comment replies to another comment, mBeCommentedId and mBeAtUserId hold the
 * target, and NO_AT (-1) marks that there is none.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

/**
 * Mind note comment class
 *
 *
 */
public class AuctionComment {

    private static final String KEY_ID = "id";
    private static final String KEY_MINDNOTE_ID = "activity_note_id";
    private static final String KEY_COMMENT_TIME = "comment_time";//时间戳
    private static final String KEY_COMMENT_TEXT_CONTENT = "comment_text_content";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AT_USER = "at_user";
    private static final String KEY_BECOMMENTED_ID = "be_commented_id";//如果该楼是@人，被@楼的id;
    private static final String KEY_BE_AT_USER_ID = "at_user_id";

    /**
     * The marker has no regex special characters, so TextUtils.split matches it literally.
     */
    public static final String SEPRATOR = "#,#";
    public static final long NO_AT = -1;
    public static final long TEMP_ID = 0;

    private long mId;
    private long mUid;
    private long mMindNoteId;
    private String mContent;
    private long mBeAtUserId = NO_AT;
    private long mPostTime;
    private ZZUser mPoster;
    private ZZUser mBeAtUser;
    private long mBeCommentedId;

    private AuctionComment() {

    }

    /**
     * Reads the nine fields in toString's order. TextUtils.split keeps empty fields, so an absent
     * at-user written as "" still arrives at index 8. A parse error or short input is caught and
     * printed. Fields read before the failure keep their values and the rest keep their defaults,
     * so mBeAtUserId stays NO_AT.
     */
    public AuctionComment(String req) {
        try {
            String[] reqSplit = TextUtils.split(req, SEPRATOR);
            mId = Long.parseLong(reqSplit[0]);
            mUid = Long.parseLong(reqSplit[1]);
            mMindNoteId = Long.parseLong(reqSplit[2]);
            mContent = reqSplit[3];
            mBeCommentedId = Long.parseLong(reqSplit[4]);//如果该楼是@人，被@楼的id;
            mBeAtUserId = Long.parseLong(reqSplit[5]);
            mPostTime = Long.parseLong(reqSplit[6]);

            mPoster = ZZUser.fromString(reqSplit[7]);

            mBeAtUser = TextUtils.isEmpty(reqSplit[8]) ? null : ZZUser.fromString(reqSplit[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public AuctionComment(JSONObject json) {

        mMindNoteId = json.optLong(KEY_MINDNOTE_ID);
        mContent = json.optString(KEY_COMMENT_TEXT_CONTENT);
        mPostTime = json.optLong(KEY_COMMENT_TIME);

        mId = json.optLong(KEY_ID);
        mUid = json.optLong(KEY_USER_ID);
        mPoster = new ZZUser(json.optJSONObject(KEY_USER));
        // isNull is true both when be_commented_id is missing and when it is JSON null. In either
        // case both ids become -1, the same value as NO_AT.
        if (!json.isNull(KEY_BECOMMENTED_ID)) {
            mBeCommentedId = json.optLong(KEY_BECOMMENTED_ID);
            mBeAtUserId = json.optLong(KEY_BE_AT_USER_ID);
            mBeAtUser = new ZZUser(json.optJSONObject(KEY_AT_USER));
        } else {
            mBeCommentedId = -1;
            mBeAtUserId = -1;
        }
    }

    /**
     * Builds an unsent comment. The at-user id falls back to NO_AT when beCmtUser is null. The
     * post time is in seconds, so 1700000000123 ms becomes 1700000000.
     */
    public static AuctionComment createComment(ZZUser poster, ZZUser beCmtUser, long beCmtCmt, long mindNoteId, String content) {
        AuctionComment result = new AuctionComment();
        result.mId = TEMP_ID;  // temporarily make it different;
        result.mUid = poster.getId();

        result.mMindNoteId = mindNoteId;
        result.mContent = content;
        result.mBeCommentedId = beCmtCmt;
        result.mBeAtUserId = beCmtUser == null ? AuctionComment.NO_AT : beCmtUser.getId();
        result.mPostTime = System.currentTimeMillis() / 1000;
        result.mPoster = poster;
        result.mBeAtUser = beCmtUser;
        return result;
    }

    /**
     * Replaces the ids, content and time with the server's values but keeps this instance's poster
     * and at-user objects.
     */
    public void onPostSucceed(AuctionComment item) {
        mId = item.getId();
        mUid = item.getPosterId();

        mMindNoteId = item.getMindNoteId();
        mContent = item.getContent();
        mBeCommentedId = item.getBeCommentedId();
        mBeAtUserId = item.getBeAtUserId();
        mPostTime = item.getPostTime();
    }

    public long getId() {
        return mId;
    }

    /**
     * Tests mBeCommentedId, not mBeAtUserId, so the result depends on the commented-comment id
     * given to createComment or read from JSON.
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
     * Wraps the at-user id between two fixed pieces of text; with NO_AT the result still contains
     * -1.
     */
    public String getBeAtIMUserId() {
        return "zz" + mBeAtUserId + "1932ad";
    }

    public long getPostTime() {
        return mPostTime;
    }

    public void setPoster(ZZUser poster) {
        mPoster = poster;
    }

    public void setBeCmtUser(ZZUser beCommentedUser) {
        mBeAtUser = beCommentedUser;
    }

    public ZZUser getPoster() {
        return mPoster;
    }

    public ZZUser getBeAtUser() {
        return mBeAtUser;
    }

    @Override
    public String toString() {
        String result = TextUtils.join(SEPRATOR, new Object[]{
                mId
                , mUid
                , mMindNoteId
                , mContent
                , mBeCommentedId
                , mBeAtUserId
                , mPostTime
                , mPoster == null ? null : mPoster.toString()
                , mBeAtUser == null ? "" : mBeAtUser.toString()});
        return result;
    }


}
