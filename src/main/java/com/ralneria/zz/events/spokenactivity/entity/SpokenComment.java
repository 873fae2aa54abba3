/*
 * Represents a comment on a mind note, built from a server JSON object, locally by createComment
 * before it is posted, or from a "#,#"-joined string written by toString. A locally created
 * comment carries TEMP_ID until onPostSucceed copies the server's values in. NO_AT in
 * mBeCommentedId marks a comment that answers no earlier comment, and hasAt tests for it.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

public class SpokenComment implements Serializable {

	private static final String KEY_ID = "id";
	private static final String KEY_USER = "user";
	private static final String KEY_AT_USER = "at_user";
	private static final String KEY_ACTIVITY_NOTE_ID = "activity_note_id";
	private static final String KEY_COMMENT_TEXT_CONTENT = "comment_text_content";
	private static final String KEY_BECOMMENTED_ID = "be_commented_id";
	private static final String KEY_COMMENT_TIME = "comment_time";
	private static final String KEY_BE_AT_USER_ID = "at_user_id";
	private static final String KEY_USER_ID = "user_id";
	
	private long mId;
	private long mUid;
	private long mMindNoteId;
	private String mContent;
	private long mBeCommentedId;
	private long mBeAtUserId = SpokenComment.NO_AT;
	private long mPostTime;
	private ZZUser mPoster;
	private ZZUser mBeAtUser;

	public static final String SEPRATOR = "#,#";
	public static final long TEMP_ID = 0;
	public static final long NO_AT = -1;
	
	/**
	 * The object must not be null. When be_commented_id is missing or JSON null, both ids become
	 * NO_AT and mBeAtUser stays null. Otherwise the at-user id and user object are read as well.
	 */
	public SpokenComment(JSONObject jo) {
        this.mMindNoteId = jo.optLong(SpokenComment.KEY_ACTIVITY_NOTE_ID);
        this.mContent = jo.optString(SpokenComment.KEY_COMMENT_TEXT_CONTENT);
        this.mPostTime = jo.optLong(SpokenComment.KEY_COMMENT_TIME);
        this.mId = jo.optLong(SpokenComment.KEY_ID);
        this.mUid = jo.optLong(SpokenComment.KEY_USER_ID);
        this.mPoster = new ZZUser(jo.optJSONObject(SpokenComment.KEY_USER));
        if (!jo.isNull(SpokenComment.KEY_BECOMMENTED_ID)) {
	        this.mBeCommentedId = jo.optLong(SpokenComment.KEY_BECOMMENTED_ID);
	        this.mBeAtUserId = jo.optLong(SpokenComment.KEY_BE_AT_USER_ID);
	        this.mBeAtUser = new ZZUser(jo.optJSONObject(SpokenComment.KEY_AT_USER));
        }else {
        	mBeCommentedId = NO_AT;
        	mBeAtUserId = NO_AT;
        }
	}

	public static SpokenComment createComment(ZZUser sender, ZZUser beCmtUser,
			long beCmtId, long mindId, String content) {
		SpokenComment cmt = new SpokenComment();
		cmt.mId = TEMP_ID;
		cmt.mUid = sender.getId();
		cmt.mMindNoteId = mindId;
		cmt.mContent = content;
		// beCmtId is stored as given, so hasAt reports a reply only when the caller passes an id
		// other than NO_AT.
		cmt.mBeCommentedId = beCmtId;
		cmt.mBeAtUserId = beCmtUser == null ? -1 : beCmtUser.getId();
		// Post time is kept in seconds, e.g. 1,500,000 ms gives 1500.
		cmt.mPostTime = System.currentTimeMillis() / 1000;
		cmt.mPoster = sender;
		cmt.mBeAtUser = beCmtUser;
		return cmt;
	}

	private SpokenComment() {
	}

	/**
	 * Copies the server's id, ids, content and time into this local comment but keeps its poster
	 * and at-user objects, so a list holding this instance shows the final id.
	 */
	public void onPostSucceed(SpokenComment response) {
		mId = response.getId();
		mUid = response.getPosterId();
		mMindNoteId = response.getMindNoteId();
		mContent = response.getContent();
		mBeCommentedId = response.getBeCommentedId();
		mBeAtUserId = response.getBeAtUserId();
		mPostTime = response.getPostTime();
	}

	/**
	 * Tokens are read by position in the order toString writes them, and an empty ninth token
	 * means no at-user. Any parse error is printed, and the fields not yet reached keep their
	 * defaults.
	 */
	public SpokenComment(String str) {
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
			mBeAtUser = TextUtils.isEmpty(tokens[8]) ? null 
					: ZZUser.fromString(tokens[8]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getId() {
		return mId;
	}
	
	public boolean hasAt() {
		if (mBeCommentedId == SpokenComment.NO_AT) {
			return false;
		} else {
			return true;
		}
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
		// Wraps the at-user id in a fixed prefix and suffix; id 42 gives "zz421932ad".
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

	/**
	 * mBeAtUser is written as "" when it is null so that the string constructor can turn it back
	 * into null.
	 */
	public String toString() {
		return TextUtils.join(SEPRATOR, new Object[] {
				mId,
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

}
