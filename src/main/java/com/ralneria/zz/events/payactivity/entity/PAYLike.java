/*
 * Holds a like on a note. It can be built from server JSON, from the "#,#"-joined string that
 * toString writes, or locally with createLike before posting. onPostSucceed copies the server's
 * ids and time into the local copy. The JSON constructor fills in missing optional keys with 1 for
 * the id, the current user for the poster, and 0 for the note ids.
 */
package com.ralneria.zz.events.payactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONObject;

public class PAYLike {
	
	public static final String SEPRATOR="#,#";
	private static final String KEY_WARES_NOTE_ID="wares_note_id";
	private static final String KEY_USER = "user";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_ID = "id";

	private static final String KEY_MINDNOTE_ID = "mind_note_id";

	private static final String KEY_POST_TIME = "prop_time";
	


	
	private long mId;
	
	
	private long mPosterId;
	private long mMindNoteId;
	private long mPostTime;
	private ZZUser mPoster;
	private long waresNoteId;

	
	public PAYLike(JSONObject jo){
		
		
		try {
			// With no id key the like gets id 1.
			if(jo.has(KEY_ID)){
				mId = jo.getLong(KEY_ID);
			}else{
				mId=1;
			}
			mPosterId = jo.getLong(KEY_USER_ID);
			
			if(jo.has(KEY_MINDNOTE_ID)){
				mMindNoteId=jo.getLong(KEY_MINDNOTE_ID);
			}
			
			// user_id and prop_time are required. If one is missing, the exception is only
			// printed, and every field after it keeps its default.
			mPostTime=jo.getLong(KEY_POST_TIME);
			
			if(jo.has(KEY_USER)){
				mPoster = new ZZUser(jo.getJSONObject(KEY_USER));
			}else{
				// With no user object, the poster becomes the current user.
				mPoster = ZZUser.getMe();
			}
			
			if(jo.has(KEY_WARES_NOTE_ID)){
				// The wares note id is read as an int and widened to long.
				waresNoteId = jo.getInt(KEY_WARES_NOTE_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private PAYLike() {
	}
	
	public String toString() {
		// There are six parts in the order the string constructor reads them; a null poster is
		// written as an empty string.
		return TextUtils.join(SEPRATOR, new Object[] { 
				mId, mPosterId, mMindNoteId, mPostTime,
				mPoster == null ? "" : mPoster.toString(),
				waresNoteId});
	}
	
	
	//从 toString() 生成的字符串还原
	public PAYLike(String str) {
		try {
			String[] array = TextUtils.split(str, SEPRATOR);
			mId = Long.parseLong(array[0]);
			mPosterId = Long.parseLong(array[1]);
			mMindNoteId= Long.parseLong(array[2]);
			mPostTime = Long.parseLong(array[3]);
			mPoster = ZZUser.fromString(array[4]);
			waresNoteId = Integer.parseInt(array[5]);
			
		} catch (Exception e) {
			// A bad string only prints the error, so the like keeps whatever fields were parsed
			// before the failure.
			e.printStackTrace();
		}
	}

	public static PAYLike createLike(ZZUser poster, long mindNoteId){
		PAYLike like = new PAYLike();
		// The id is 0 until onPostSucceed; waresNoteId is left at 0.
		like.mId = 0;
		like.mPosterId = poster.getId();
		like.mMindNoteId=mindNoteId;
		like.mPostTime = System.currentTimeMillis() / 1000;
		like.mPoster = poster;
		
		return like;
	}
	
	/**
	 * The poster and waresNoteId are not copied from the server's like.
	 */
	public void onPostSucceed(PAYLike like){
		mId = like.getId();
		mPosterId = like.getPosterId();
		mMindNoteId = like.getMindNoteId();
		mPostTime = like.getPostTime();
	}
	
	public long getId(){
		return mId;
	}
	
	public long getPosterId() {
		return mPosterId;
	}
	
	public long getMindNoteId(){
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

	public long getWaresNoteId() {
		return waresNoteId;
	}

	
}
