/*
 * Holds one post in an activity feed: its text, three picture strings, time, like and comment
 * counters, author, comments and likes. A post is built from a server JSON object, from scalar
 * values through toMindNote, or from the string that toString writes. That string carries only the
 * eleven scalar fields, so a round trip drops the user, comments, likes, URL, URL title and
 * invalid flag. The counter methods never touch the lists, and the list methods never touch the
 * counters, so callers keep them in step.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACTMindNote {
	private static final String KEY_MIND_NOTE_ID = "id";
	private static final String KEY_UNIVERSITY_ID = "university_id";
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_MIND_NOTE = "mind_note";
	private static final String KEY_PIC_SMALL = "mind_pic_small";
	private static final String KEY_PIC_BIG = "mind_pic_big";
	private static final String KEY_PIC_CROP = "mind_pic_crop";
	private static final String KEY_ADD_TIME = "add_time";
	private static final String KEY_PROP_COUNT = "prop_count";
	private static final String KEY_COMMENT_COUNT = "comment_count";
	private static final String KEY_USER = "user";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_PROPS = "props";
	private static final String KEY_URL = "url";
	private static final String KEY_URL_TITLE = "url_title";
	private static final String KEY_IS_INVALID = "is_invalid";
	// local member
	private long mId;
	private long mUserId;
	private String mNote;
	private String mPicSmall;
	private String mPicBig;
	private String mPicCrop;
	private long mAddTime;
	private int mPropCount;
	private int mCommentCount;
	private ZZUser mUser;
	/**
	 * Filled from the JSON comments array in server order; a post built by fromString or
	 * toMindNote starts with this list empty.
	 */
	private List<ACTComment> mComments = new ArrayList<ACTComment>();
	/**
	 * Kept apart from mComments and never filled by parsing; it changes only through its setter
	 * and the add, delete and clear methods.
	 */
	private List<ACTComment> mMoreComments = new ArrayList<ACTComment>();
	private List<ACTLike> mLikes = new ArrayList<ACTLike>();
	private int mActivityId;
	private int mUniversityId;
	/**
	 * Stored as the raw server int; getIsInValid reports true only for the value 1.
	 */
	private int mIsInvalid;
	private String mUrl;
	private String mURLTitle;

	/**
	 * Parse the server's return result to locale member variables
	 */
	public ACTMindNote(JSONObject jo) {
		// One try covers every field, so the first failure ends parsing there. A missing id,
		// add_time, prop_count or comment_count, or a value of the wrong type, leaves later fields
		// at their defaults, prints the exception and still returns the half-filled object. A JSON
		// without prop_count, say, leaves the comment count and activity id at 0, the user null
		// and both lists empty.
		try {
			mId = jo.getLong(KEY_MIND_NOTE_ID);
			// Uses has rather than isNull, so an absent user_id leaves 0, while a user_id holding
			// JSON null makes getLong throw and ends parsing here.
			if (jo.has(KEY_USER_ID)) {
				mUserId = jo.getLong(KEY_USER_ID);
			}

			// isNull is true both when the key is absent and when it holds JSON null, so either
			// case stores null, here and in the three picture fields below.
			if (!jo.isNull(KEY_MIND_NOTE)) {
				mNote = jo.getString(KEY_MIND_NOTE);
			} else {
				mNote = null;
			}
			if (!jo.isNull(KEY_PIC_SMALL)) {
				mPicSmall = jo.getString(KEY_PIC_SMALL);
			} else {
				mPicSmall = null;
			}
			if (!jo.isNull(KEY_PIC_BIG)) {
				mPicBig = jo.getString(KEY_PIC_BIG);
			} else {
				mPicBig = null;
			}
			if (!jo.isNull(KEY_PIC_CROP)) {
				mPicCrop = jo.getString(KEY_PIC_CROP);
			} else {
				mPicCrop = null;
			}

			mAddTime = jo.getLong(KEY_ADD_TIME);
			mPropCount = jo.getInt(KEY_PROP_COUNT);
			mCommentCount = jo.getInt(KEY_COMMENT_COUNT);
			if (jo.has(KEY_ACTIVITY_ID)) {
				mActivityId = jo.getInt(KEY_ACTIVITY_ID);
			} else {
				mActivityId = 0;
			}

			if (jo.has(KEY_UNIVERSITY_ID)) {
				mUniversityId = jo.getInt(KEY_UNIVERSITY_ID);
			} else {
				mUniversityId = 0;
			}

			if (jo.has(KEY_IS_INVALID)) {
				mIsInvalid = jo.getInt(KEY_IS_INVALID);
			} else {
				mIsInvalid = 0;
			}

			// There is no else branch: when absent or JSON null, the URL and its title keep their
			// default null.
			if (!jo.isNull(KEY_URL)) {
				mUrl = jo.getString(KEY_URL);
			}

			if (!jo.isNull(KEY_URL_TITLE)) {
				mURLTitle = jo.getString(KEY_URL_TITLE);
			}

			if (jo.has(KEY_USER)) {
				mUser = new ZZUser(jo.getJSONObject(KEY_USER));
			} else {
				mUser = null;
			}
			// Each element becomes one ACTComment appended in array order; a bad element ends
			// parsing with the earlier ones already added.
			if (jo.has(KEY_COMMENTS)) {
				JSONArray cmts = jo.getJSONArray(KEY_COMMENTS);
				int len = cmts.length();
				for (int j = 0; j < len; j++) {
					ACTComment cmt = new ACTComment(cmts.getJSONObject(j));
					mComments.add(cmt);
				}
			}
			if (jo.has(KEY_PROPS)) {
				JSONArray likes = jo.getJSONArray(KEY_PROPS);
				int len = likes.length();
				for (int j = 0; j < len; j++) {
					ACTLike like = new ACTLike(likes.getJSONObject(j));
					mLikes.add(like);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text fields are joined without escaping, so they must not contain this sequence or
	 * fromString reads later fields from the wrong positions.
	 */
	public static final String SEPRATOR = "#,#";

	/**
	 * Convert only the first 11 fields to string
	 */
	@Override
	public String toString() {
		// A null string field is appended as the text null, which fromString maps back to null
		// through isEmpty. For example, id 5, user 7, null texts, time 100, counts 2 and 3,
		// activity 4 and university 9 give
		// 5#,#7#,#null#,#null#,#null#,#null#,#100#,#2#,#3#,#4#,#9.
		return TextUtils.join(SEPRATOR,
				new Object[] { mId, mUserId, mNote, mPicSmall, mPicBig,
						mPicCrop, mAddTime, mPropCount, mCommentCount,
						mActivityId, mUniversityId });
	}

	/**
	 * Parse the string into local member variables, it is the reverse of
	 * {@link #toString()}
	 */
	public static ACTMindNote fromString(String str) {
		ACTMindNote mindNote = new ACTMindNote();
		try {
			// Indices 0 to 10 must all exist. A shorter or malformed string throws inside the try,
			// keeps the fields set so far and still returns the object.
			String[] strs = TextUtils.split(str, SEPRATOR);
			mindNote.mId = Long.parseLong(strs[0]);
			mindNote.mUserId = Long.parseLong(strs[1]);
			mindNote.mNote = isEmpty(strs[2]) ? null : strs[2];
			mindNote.mPicSmall = isEmpty(strs[3]) ? null : strs[3];
			mindNote.mPicBig = isEmpty(strs[4]) ? null : strs[4];
			mindNote.mPicCrop = isEmpty(strs[5]) ? null : strs[5];
			mindNote.mAddTime = Long.parseLong(strs[6]);
			mindNote.mPropCount = Integer.parseInt(strs[7]);
			mindNote.mCommentCount = Integer.parseInt(strs[8]);
			mindNote.mActivityId = Integer.parseInt(strs[9]);
			mindNote.mUniversityId = Integer.parseInt(strs[10]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mindNote;
	}

	/**
	 * Builds a post from scalar values only. Comments and likes start as empty lists and the user
	 * is null. Empty strings, and the exact string "null", are stored as null.
	 */
	public static ACTMindNote toMindNote(long id, long userId, String note,
			String picSmall, String picBig, String picCrop, long addTime,
			int propCount, int commentCount, int activityId, int universityId) {
		ACTMindNote mindNote = new ACTMindNote();
		try {
			mindNote.mId = id;
			mindNote.mUserId = userId;
			mindNote.mNote = isEmpty(note) ? null : note;
			mindNote.mPicSmall = isEmpty(picSmall) ? null : picSmall;
			mindNote.mPicBig = isEmpty(picBig) ? null : picBig;
			mindNote.mPicCrop = isEmpty(picCrop) ? null : picCrop;
			mindNote.mAddTime = addTime;
			mindNote.mPropCount = propCount;
			mindNote.mCommentCount = commentCount;
			mindNote.mActivityId = activityId;
			mindNote.mUniversityId = universityId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mindNote;
	}

	/**
	 * Only an empty string or the exact word "null" counts as empty. A note whose text merely
	 * ends in those four letters is kept.
	 */
	private static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
	}

	/**
	 * Used only by fromString and toMindNote; every field starts at its default, with the lists
	 * empty and the user null.
	 */
	private ACTMindNote() {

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
		return mPicSmall;
	}

	public String getPicBig() {
		return mPicBig;
	}

	public long getAddTime() {
		return mAddTime;
	}

	public int getPropCount() {
		return mPropCount;
	}

	public String getUrl() {
		return this.mUrl;
	}

	public String getURLTitle() {
		return this.mURLTitle;
	}

	/**
	 * Changes only the number, not mLikes. There is no lower bound, so propCountMinus at 0 gives
	 * -1.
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

	/**
	 * Like the like counter, this leaves mComments untouched and can go below zero.
	 */
	public void commentCountPlus() {
		mCommentCount++;
	}

	public void commentCountMinus() {
		mCommentCount--;
	}

	public String getPicCrop() {
		return mPicCrop;
	}

	public void setPicCrop(String picCrop) {
		this.mPicCrop = picCrop;
	}

	public ZZUser getUser() {
		return mUser;
	}

	public void setUser(ZZUser user) {
		this.mUser = user;
	}

	public List<ACTComment> getComments() {
		return mComments;
	}

	/**
	 * Replaces the list reference itself; after setting null, deleteComment does nothing but
	 * addComment throws.
	 */
	public void setComments(List<ACTComment> comments) {
		this.mComments = comments;
	}

	public List<ACTLike> getLikes() {
		return mLikes;
	}

	public void setLikes(List<ACTLike> likes) {
		this.mLikes = likes;
	}

	public List<ACTComment> getMoreComments() {
		return mMoreComments;
	}

	public void setMoreComments(List<ACTComment> moreComments) {
		this.mMoreComments = moreComments;
	}

	public void addMoreComment(ACTComment comment) {
		mMoreComments.add(comment);
	}

	public void clearMoreComment() {
		mMoreComments.clear();
	}

	public void deleteComment(ACTComment comment) {
		if (mComments != null) {
			mComments.remove(comment);
		}
	}

	public void deleteMoreComment(ACTComment comment) {
		if (mMoreComments != null) {
			mMoreComments.remove(comment);
		}
	}

	public void addComment(ACTComment comment) {
		mComments.add(comment);
	}

	/**
	 * Removes only the first like whose poster id matches. The break right after remove is needed
	 * because continuing the for-each after removing from the list can throw
	 * ConcurrentModificationException.
	 */
	public void cancelLike(long locUserId) {
		if (mLikes != null) {
			for (ACTLike like : mLikes) {
				if (like.getPosterId() == locUserId) {
					mLikes.remove(like);
					break;
				}
			}
		}
	}

	/**
	 * Inserts at index 0, so the newest like comes first, ahead of those parsed from the server.
	 */
	public void addLike(ACTLike actLike) {
		mLikes.add(0, actLike);
	}

	public int getUniversityId() {
		return mUniversityId;
	}

	public void setUniversityId(int universityId) {
		this.mUniversityId = universityId;
	}

	public int getActivityId() {
		return mActivityId;
	}

	public void setActivityId(int activityId) {
		this.mActivityId = activityId;
	}

	public boolean getIsInValid() {
		// Any value other than 1 gives false, including the default 0 when is_invalid was absent.
		return mIsInvalid == 1 ? true : false;
	}

}
