/*
 * Models a note in the contract activity with its text, picture paths, counters, author, comments
 * and likes, loaded either from JSON or from a flat "#,#"-joined string. The JSON constructor also
 * builds the nested ContractComment and ContractLike lists. toString, fromString and toMindNote
 * carry only ten scalar fields, so the author, province, check status and the lists never appear
 * in the string form. fromString repairs a note whose text contains the separator by merging the
 * surplus pieces back into the note slot. The counters and the lists are changed by separate
 * methods and are never recomputed from each other.
 */
package com.ralneria.zz.events.contractactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractMindNote implements Serializable {

	private static final String KEY_ID = "id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_MIND_NOTE = "mind_note";
	private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
	private static final String KEY_MIND_PIC_BIG = "mind_pic_big";
	private static final String KEY_MIND_PIC_CROP = "mind_pic_crop";
	private static final String KEY_ADD_TIME = "add_time";
	private static final String KEY_PROP_COUNT = "prop_count";
	private static final String KEY_COMMENT_COUNT = "comment_count";
	private static final String KEY_PROVINCE_ID = "province_id";
	private static final String KEY_PROVINCE_NAME = "province_name";
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_USER = "user";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_PROPS = "props";
	private static final String KEY_PACT_CHECK_STATUS = "check_status";

	private long mId;
	private long mUserId;
	private String mNote;
	private String mMindPicSmall;
	private String mMindPicBig;
	private String mMindPicCrop;
	private long mAddTime;
	private int mPropCount;
	private int mCommentCount;
	private int mProvinceId;
	private int mActivityId;
	private ZZUser mUser;
	/**
	 * mComments holds the comments that arrived with the note, while mMoreComments is a separate
	 * list changed only through the more-comment methods.
	 */
	private List<ContractComment> mComments = new ArrayList<ContractComment>();
	private List<ContractComment> mMoreComments = new ArrayList<ContractComment>();

	private List<ContractLike> mLikes = new ArrayList<ContractLike>();
	
	private int mCheckStatus;

	public static final String SEPRATOR = "#,#";

	@Override
	public String toString() {
		// The ten slots run id, user id, note, three picture paths, add time, prop count, comment
		// count and activity id, which is the order fromString reads. A null string is appended as
		// "null", and isEmpty maps it back to null.
		return TextUtils.join(SEPRATOR, new Object[] { mId, mUserId, mNote,
				mMindPicSmall, mMindPicBig, mMindPicCrop, mAddTime, mPropCount,
				mCommentCount, mActivityId });
	}


	private ContractMindNote() {

	}

	/**
	 * The opt getters return 0 or an empty string for missing keys instead of throwing, and a
	 * missing comments or props array leaves that list empty.
	 */
	public ContractMindNote(JSONObject jo, int checkStatus) {
		this.mActivityId = jo.optInt(KEY_ACTIVITY_ID);
		this.mAddTime = jo.optLong(KEY_ADD_TIME);
		this.mCommentCount = jo.optInt(KEY_COMMENT_COUNT);
		
		if (jo.optJSONArray(KEY_COMMENTS) != null) {
			JSONArray ja = jo.optJSONArray(KEY_COMMENTS);
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				ContractComment comment = new ContractComment(ja.optJSONObject(i));
				mComments.add(comment);
			}
		}
		this.mId = jo.optLong(KEY_ID);
		this.mNote = jo.optString(KEY_MIND_NOTE);
		this.mMindPicBig = jo.optString(KEY_MIND_PIC_BIG);
		this.mMindPicCrop = jo.optString(KEY_MIND_PIC_CROP);
		this.mMindPicSmall = jo.optString(KEY_MIND_PIC_SMALL);
		this.mPropCount = jo.optInt(KEY_PROP_COUNT);
		
		if (jo.optJSONArray(KEY_PROPS) != null) {
			JSONArray ja = jo.optJSONArray(KEY_PROPS);
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				ContractLike like = new ContractLike(ja.optJSONObject(i));
				mLikes.add(like);
			}
		}
		this.mProvinceId = jo.optInt(KEY_PROVINCE_ID);
		
		this.mUser = new ZZUser(jo.optJSONObject(KEY_USER));
		this.mUserId = jo.optLong(KEY_USER_ID);
		// Check status comes from the caller rather than from the JSON object.
		this.mCheckStatus = checkStatus;
	}

	public static ContractMindNote fromString(String str) {
		ContractMindNote mn = new ContractMindNote();
		try {
			String[] strs = TextUtils.split(str, ContractMindNote.SEPRATOR);
			// More than ten pieces means the note text itself contained the separator.
			if (strs.length > 10) {
				strs = mergeNote(strs);
			}
			// With fewer than ten pieces or a non-numeric slot, an exception stops parsing at that
			// slot; the catch leaves the remaining fields at defaults and a partly filled note is
			// returned.
			mn.mId = Long.parseLong(strs[0]);
			mn.mUserId = Long.parseLong(strs[1]);
			// Only the exact word counts as missing, not a value merely ending in it.
			mn.mNote = isEmpty(strs[2]) ? null : strs[2];
			mn.mMindPicSmall = isEmpty(strs[3]) ? null : strs[3];
			mn.mMindPicBig = isEmpty(strs[4]) ? null : strs[4];
			mn.mMindPicCrop = isEmpty(strs[5]) ? null : strs[5];
			mn.mAddTime = Long.parseLong(strs[6]);
			mn.mPropCount = Integer.parseInt(strs[7]);
			mn.mCommentCount = Integer.parseInt(strs[8]);
			mn.mActivityId = Integer.parseInt(strs[9]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mn;
	}

	// Rejoins note text that itself contained the separator, keeping the 9 other fields
	private static String[] mergeNote(String[] parts) {
		// With 12 parts, extra is 2, so parts 2 to 4 are rejoined as the note, and parts 5 to 11
		// fill slots 3 to 9.
		int extra = parts.length - 10;
		String[] merged = new String[10];
		merged[0] = parts[0];
		merged[1] = parts[1];
		merged[2] = TextUtils.join(SEPRATOR, Arrays.asList(parts).subList(2, 3 + extra));
		System.arraycopy(parts, 3 + extra, merged, 3, 7);
		return merged;
	}

	/**
	 * Builds a note from separate values and applies the same empty-or-"null" to null rule that
	 * fromString uses.
	 */
	public static ContractMindNote toMindNote(long id, long userId, String note,
			String picSmall, String picBig, String picCrop, long addTime,
			int propCount, int commentCount, int activityId) {
		ContractMindNote mn = new ContractMindNote();
		try {
			mn.mId = id;
			mn.mUserId = userId;
			mn.mNote = isEmpty(note) ? null : note;
			mn.mMindPicSmall = isEmpty(picSmall) ? null : picSmall;
			mn.mMindPicBig = isEmpty(picBig) ? null : picBig;
			mn.mMindPicCrop = isEmpty(picCrop) ? null : picCrop;
			mn.mAddTime = addTime;
			mn.mPropCount = propCount;
			mn.mCommentCount = commentCount;
			mn.mActivityId = activityId;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mn;
	}

	// Treats empty strings and serialized "null" values as missing
	private static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) || str.equals("null");
	}

	public long getId() {
		return mId;
	}

	public long getUserId() {
		return mUserId;
	}

	public String getNote() {
		return mNote;
	}

	public String getPicSmall() {
		return mMindPicSmall;
	}

	public String getPicBig() {
		return mMindPicBig;
	}

	public String getPicCrop() {
		return mMindPicCrop;
	}

	public long getAddTime() {
		return mAddTime;
	}

	public int getPropCount() {
		return mPropCount;
	}

	/**
	 * Changing this counter does not touch mLikes, and addLike and cancelLike do not change the
	 * counter.
	 */
	public void propCountPlus() {
		mPropCount++;
	}

	public void propCountMinus() {
		mPropCount--;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public void commentCountPlus() {
		mCommentCount++;
	}

	public void commentCountMinus() {
		mCommentCount--;
	}

	public ZZUser getUser() {
		return mUser;
	}

	public void setUser(ZZUser user) {
		this.mUser = user;
	}

	public List<ContractComment> getComments() {
		return mComments;
	}

	public void setComments(List<ContractComment> comments) {
		this.mComments = comments;
	}

	public List<ContractLike> getLikes() {
		return mLikes;
	}

	public void setLikes(List<ContractLike> likes) {
		this.mLikes = likes;
	}

	public List<ContractComment> getMoreComments() {
		return mMoreComments;
	}

	public void setMoreComments(List<ContractComment> moreComments) {
		this.mMoreComments = moreComments;
	}

	public int getProvinceId() {
		return mProvinceId;
	}

	public void setProvinceId(int provinceId) {
		this.mProvinceId = provinceId;
	}

	public void addMoreComment(ContractComment comment) {
		this.mMoreComments.add(comment);
	}

	public void clearMoreComment() {
		mMoreComments.clear();
	}

	public void deleteComment(ContractComment comment) {
		// setComments can install null, so the list is checked before removing.
		if (mComments != null) { 
			mComments.remove(comment);
		}
	}
	
	public void deleteMoreComment(ContractComment comment) {
		if (mMoreComments != null) { 
			mMoreComments.remove(comment);
		}
	}

	public void addComment(ContractComment comment) {
		mComments.add(comment);
	}

	/**
	 * Removes only the first like whose poster id matches. The break matters because removing
	 * inside a for-each loop can throw ConcurrentModificationException on the next step.
	 */
	public void cancelLike(long userId) {
		
		if (this.mLikes != null) { 
			for (ContractLike like : mLikes) {
				if (like.getPosterId() == userId) {
					mLikes.remove(like);
					break;
				}
			}
		}
	}

	public void addLike(ContractLike like) {
		// Inserted at index 0, so the most recently added like comes first.
		mLikes.add(0, like);
	}
	
	public int getActivityId(){
		return mActivityId;
	}
	
	public void setActivityId(int act_id){
		mActivityId = act_id;
	}
	
	public int getCheckStatus(){
		return mCheckStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.mCheckStatus = checkStatus;
	}
}
