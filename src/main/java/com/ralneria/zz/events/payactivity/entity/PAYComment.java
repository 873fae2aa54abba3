/*
 * Holds a comment on a wares note, which may reply to another comment. It can be built in three
 * ways: from server JSON, from the string toString produces, or locally with createComment before
 * it is posted. toString and the string constructor share a fixed order of nine fields. NO_AT (-1)
 * marks a comment that replies to no one. TEMP_ID marks a local comment until onPostSucceed copies
 * in the server's values.
 */
package com.ralneria.zz.events.payactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

public class PAYComment {
	/**
	 * Comment text must not contain this separator, or the string constructor will read back
	 * shifted fields.
	 */
	public static final String SEPRATOR = "#,#";


	private static final String KEY_AT_USER = "at_user";

	private static final String KEY_BECOMMENTED_ID = "be_commented_id";

	private static final String KEY_MINDNOTE_ID = "wares_note_id";
	
	private static final String KEY_BE_AT_USER_ID = "at_user_id";

	private static final String KEY_USER = "user";

	private static final String KEY_USER_ID = "user_id";

	private static final String KEY_ID = "id";
	
	private static final String KEY_POST_TIME = "comment_time";
	
	private static final String KEY_CONTENT = "comment_text_content";

	private long mId;
	private long mUid;
	private long mMindNoteId;
	private String mContent;
	
	private long mBeCommentedId;
	private long mBeAtUserId;
	private long mPostTime;

	private ZZUser mPoster;
	private ZZUser mBeAtUser;

	public PAYComment(JSONObject jo) {
		try {
			// Id, user id, note id, content, time and user are all required; a missing one is
			// rethrown as IllegalArgumentException.
			mId = jo.getLong(KEY_ID);
			mUid = jo.getLong(KEY_USER_ID);
			mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
			mContent = jo.getString(KEY_CONTENT);
			mPostTime = jo.getLong(KEY_POST_TIME);
			mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
			
			// isNull is true for both an absent and a JSON-null key. In that case both reply ids
			// become NO_AT and mBeAtUser stays null.
			if(!jo.isNull(KEY_BECOMMENTED_ID)){
				mBeCommentedId = jo.getLong(KEY_BECOMMENTED_ID);
				mBeAtUserId = jo.getLong(KEY_BE_AT_USER_ID);
				mBeAtUser = new ZZUser(jo.getJSONObject(KEY_AT_USER));
			}else{
				mBeCommentedId = NO_AT;
				mBeAtUserId = NO_AT;
			}
		} catch (Exception e) {
			
			mBeCommentedId = NO_AT;
			throw new IllegalArgumentException(e);
		}
	}

	private PAYComment() {
	}
	
	public String toString() {
		// The nine parts go in the order the string constructor reads them. A missing at-user is
		// written as an empty string, which reads back as null.
		return TextUtils.join(SEPRATOR, new Object[] { 
				mId, mUid, mMindNoteId, mContent,mBeCommentedId,mBeAtUserId, mPostTime,
				mPoster == null ? null : mPoster.toString(),
				mBeAtUser == null ? "" : mBeAtUser.toString()});
	}
	
	public PAYComment(String str) {
		try {
			// Fewer than nine parts, or a non-numeric id, ends in IllegalArgumentException.
			String[] array = TextUtils.split(str, SEPRATOR);
			mId = Long.parseLong(array[0]);
			mUid = Long.parseLong(array[1]);
			mMindNoteId = Long.parseLong(array[2]);
			mContent = array[3];
			mBeCommentedId = Long.parseLong(array[4]);
			mBeAtUserId = Long.parseLong(array[5]);
			mPostTime = Long.parseLong(array[6]);
			mPoster = ZZUser.fromString(array[7]);
			mBeAtUser = TextUtils.isEmpty(array[8]) ? null : ZZUser.fromString(array[8]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}

	public static final long TEMP_ID = 0;
	public static final long NO_AT = -1;


	public static PAYComment createComment(ZZUser poster, ZZUser beAtUser, long beCommentedId, long mindNoteId, String content){
		PAYComment cmt = new PAYComment();
		// The id stays TEMP_ID (0) until onPostSucceed copies the server id in.
		cmt.mId = TEMP_ID;
		cmt.mUid = poster.getId();
		cmt.mMindNoteId = mindNoteId;
		cmt.mContent = content;
		cmt.mBeCommentedId = beCommentedId;
		// A null beAtUser gives NO_AT, but beCommentedId is stored exactly as passed.
		cmt.mBeAtUserId = beAtUser==null?NO_AT:beAtUser.getId();

		// The time is in whole seconds: for example, 1,500,000,000,123 ms becomes 1,500,000,000.
		cmt.mPostTime = System.currentTimeMillis() / 1000;

		cmt.mPoster = poster;
		cmt.mBeAtUser = beAtUser;
		return cmt;
	}

	/**
	 * Only the ids, content and time are copied; the poster and at-user objects already attached
	 * are kept.
	 */
	public void onPostSucceed(PAYComment cmt){
		mId = cmt.getId();
		mUid = cmt.getPosterId();
		mMindNoteId = cmt.getMindNoteId();
		mContent = cmt.getContent();

		mBeCommentedId = cmt.getBeCommentedId();
		mBeAtUserId = cmt.getBeAtUserId();
		mPostTime = cmt.getPostTime();
	}

	public long getId() {
		return mId;
	}

	public boolean hasAt() {
		// Whether it is a reply is decided by mBeCommentedId alone, not by the at-user id.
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
		// The id is wrapped between fixed text, so id 42 gives "zz421932ad".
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
