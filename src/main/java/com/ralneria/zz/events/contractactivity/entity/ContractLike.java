/*
 * Holds one like on a note, built from a server JSON object, rebuilt from a "#,#"-joined string,
 * or created locally before it is posted. toString writes id, poster id, note id, post time and
 * poster in that order, and the String constructor reads the slots back in the same order. A like
 * made with createLike starts with id 0 and takes the server's id, ids and time through
 * onPostSucceed once the post returns.
 */
package com.ralneria.zz.events.contractactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

public class ContractLike {

	private static final String KEY_ID = "id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_MINDNOTE_ID = "activity_note_id";
	private static final String KEY_POST_TIME = "prop_time";
	private static final String KEY_USER = "user";

	private long mId;
	private long mPosterId;
	private long mMindNoteId;
	private long mPostTime;
	private ZZUser mPoster;

	public static final String SEPRATOR = "#,#";

	@Override
	public String toString() {
		return TextUtils.join(SEPRATOR, new Object[]{ mId, mPosterId, mMindNoteId, mPostTime, mPoster == null ? "" : mPoster.toString() });
	}

	public ContractLike(JSONObject jo) {
		try {
			if (jo.has(KEY_ID)) {
				mId = jo.getLong(KEY_ID);
			} else {
				// A missing id becomes 1, which differs from the 0 that createLike gives an
				// unposted like.
				mId = 1;
			}
			// getLong throws when a key is missing or not numeric; the catch then leaves this and
			// later fields at 0 or null, and a partly filled like is still returned.
			mPosterId = jo.getLong(KEY_USER_ID);
			mMindNoteId = jo.getLong(KEY_MINDNOTE_ID);
			mPostTime = jo.getLong(KEY_POST_TIME);
			
			if (jo.has(KEY_USER)) {
				mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
			} else {
				mPoster = ZZUser.getMe();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ContractLike() {

	}

	public ContractLike(String str) {
		try {
			// If the string has fewer than five slots or a slot is not a number, parsing stops at
			// that slot and the later fields stay unset.
			String[] strs = TextUtils.split(str, ContractLike.SEPRATOR);

			mId = Long.parseLong(strs[0]);
			mPosterId = Long.parseLong(strs[1]);
			mMindNoteId = Long.parseLong(strs[2]);
			mPostTime = Long.parseLong(strs[3]);
			mPoster = ZZUser.fromString(strs[4]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ContractLike createLike(ZZUser user, long id) {
		ContractLike like = new ContractLike();
		like.mId = 0;
		like.mPosterId = user.getId();
		like.mMindNoteId = id;
		// Post time is kept in whole seconds, so 1,700,000,000,500 ms becomes 1,700,000,000.
		like.mPostTime = System.currentTimeMillis() / 1000L;
		like.mPoster = user;
		return like;
	}

	/**
	 * Only the ids and time are taken from the server's copy; the poster object already set here
	 * is kept.
	 */
	public void onPostSucceed(ContractLike succeedLike) {
		mId = succeedLike.getId();
		mPosterId = succeedLike.getPosterId();
		mMindNoteId = succeedLike.getMindNoteId();
		mPostTime = succeedLike.getPostTime();
	}
	
	public long getId(){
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
	
	
	public void setPoster(ZZUser poser) {
		mPoster = poser;
	}
	
	public ZZUser getPoster() {
		return mPoster;
	}
}
