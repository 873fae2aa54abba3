/*
 * Represents a like on a mind note, built from JSON, from a "#,#"-joined string written by
 * toString, or locally by createLike before posting. A locally created like carries
 * SpokenComment.TEMP_ID until onPostSucceed copies the server's values in.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;

import org.json.JSONObject;

public class SpokenLike implements Serializable {
	
	private static final String KEY_ID = "id";
	private static final String KEY_USER = "user";
	private static final String KEY_MINDNOTE_ID = "activity_note_id";
	private static final String KEY_POST_TIME = "prop_time";
	private static final String KEY_USER_ID = "user_id";
	
	private long mId;
	private long mPosterId;
	private long mMindNoteId;
	private long mPostTime;
	private ZZUser mPoster;

	public static final String SEPRATOR = "#,#";
	
	private SpokenLike() { }

	/**
	 * Reads five tokens by position in toString's order. On any parse error the error is printed
	 * and the fields not yet reached keep their defaults.
	 */
	public SpokenLike(String str) {
		try {
			String[] tokens = TextUtils.split(str, SEPRATOR);
			mId = Long.parseLong(tokens[0]);
			mPosterId = Long.parseLong(tokens[1]);
			mMindNoteId = Long.parseLong(tokens[2]);
			mPostTime = Long.parseLong(tokens[3]);
			mPoster = ZZUser.fromString(tokens[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every key except id and user is required. A missing key throws inside the try, the error is
	 * printed, and the later fields stay 0 or null. Without a user object the poster falls back to
	 * ZZUser.getMe().
	 */
	public SpokenLike(JSONObject jo){
		try {
			// without an id, 1 is used as a placeholder
			if (jo.has(KEY_ID)) {
				mId = jo.getLong(KEY_ID);
			}else{
				mId = 1;
			}
			mPosterId = jo.getLong(KEY_USER_ID);
			mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
			mPostTime = jo.getLong(KEY_POST_TIME);
			if (jo.has(KEY_USER)) {
				this.mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
			}else {
				this.mPoster = ZZUser.getMe();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SpokenLike createLike(ZZUser sender, long mindId) {
		SpokenLike like = new SpokenLike();
		like.mId = SpokenComment.TEMP_ID;
		like.mPosterId = sender.getId();
		like.mMindNoteId = mindId;
		// Post time is kept in seconds, e.g. 1,500,000 ms gives 1500.
		like.mPostTime = System.currentTimeMillis() / 1000;
		like.mPoster = sender;
		return like;
	}

	public void onPostSucceed(SpokenLike response) {
		mId = response.getId();
		mPosterId = response.getPosterId();
		mMindNoteId = response.getMindNoteId();
		mPostTime = response.getPostTime();
	}

	public long getId() {
		return mId;
	}

	public long getPosterId() {
		return mPosterId;
	}

	public long getMindNoteId() {
		return mMindNoteId;
	}

	public long getPostTime() {
		return mPostTime;
	}

	public void setPoster(ZZUser user) {
		mPoster = user;
	}
	
	public ZZUser getPoster() {
		return mPoster;
	}

	/**
	 * mPoster is dereferenced here, so it must be set before this is called.
	 */
	public String toString() {
		return TextUtils.join(SEPRATOR, new Object[] {
				mId,
				mPosterId,
				mMindNoteId,
				mPostTime,
				mPoster.toString()
		});
	}

}
