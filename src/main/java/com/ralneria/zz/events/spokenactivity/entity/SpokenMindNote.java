/*
 * Represents a mind note with its text, picture URLs, counters, comments and likes, built from
 * server JSON or rebuilt from a flat string. toString and fromString round-trip only the ten
 * scalar fields, not the lists, user or province. The comment list, the separate "more comments"
 * list and the like list are edited in place by the add, delete and cancel methods. The prop and
 * comment counters change only through their plus and minus methods, independently of the list
 * sizes.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpokenMindNote implements Serializable {

	private static final String KEY_ID = "id";
	private static final String KEY_USER = "user";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_MIND_NOTE = "mind_note";
	private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
	private static final String KEY_MIND_PIC_BIG = "mind_pic_big";
	private static final String KEY_MIND_PIC_CROP = "mind_pic_crop";
	private static final String KEY_ADD_TIME = "add_time";
	private static final String KEY_PROP_COUNT = "prop_count";
	private static final String KEY_COMMENT_COUNT = "comment_count";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_PROPS = "props";
	private static final String KEY_PROVINCE_ID = "province_id";
	private static final String KEY_PROVINCE_NAME = "province_name";
	private static final String KEY_ACTIVITY_ID = "activity_id";

	private long mId;
	private long mUserId;
	private String mNote;
	private String mMindPicSmall;
	private String mMindPicBig;
	private String mMindPicCrop;
	private long mAddTime;
	private int mPropCount;
	private int mCommentCount;
	/**
	 * These lists start empty so the add methods work right after either constructor, including
	 * the private one used by fromString.
	 */
	private List<SpokenComment> mComments = new ArrayList<SpokenComment>();
	private List<SpokenComment> mMoreComments = new ArrayList<SpokenComment>();
	private List<SpokenLike> mLikes = new ArrayList<SpokenLike>();
	private int mProvinceId;
	private ZZUser mUser;
	private int mActivityId;

	public static final String SEPRATOR = "#,#";

	private SpokenMindNote() {}
	
	/**
	 * The object must not be null. Each element of comments and props is parsed into a
	 * SpokenComment or SpokenLike in array order, and a missing array leaves its list empty.
	 * Missing scalar keys become 0 or "".
	 */
	public SpokenMindNote(JSONObject jo) {
		this.mActivityId = jo.optInt(KEY_ACTIVITY_ID);
		this.mAddTime = jo.optLong(KEY_ADD_TIME);
		this.mCommentCount = jo.optInt(KEY_COMMENT_COUNT);
		JSONArray cmts = jo.optJSONArray(KEY_COMMENTS);
		if (cmts != null) {
			int len = cmts.length();
			for (int j = 0; j < len; ++j) {
				SpokenComment cmt = new SpokenComment(cmts.optJSONObject(j));
				this.mComments.add(cmt);
			}
		}
		this.mId = jo.optLong(KEY_ID);
		this.mNote = jo.optString(KEY_MIND_NOTE);
		this.mMindPicBig = jo.optString(KEY_MIND_PIC_BIG);
		this.mMindPicCrop = jo.optString(KEY_MIND_PIC_CROP);
		this.mMindPicSmall = jo.optString(KEY_MIND_PIC_SMALL);
		this.mPropCount = jo.optInt(KEY_PROP_COUNT);
		JSONArray likes = jo.optJSONArray(KEY_PROPS);
		if (likes != null) {
			int len = likes.length();
			for (int j = 0; j < len; ++j) {
				SpokenLike like = new SpokenLike(likes.optJSONObject(j));
				this.mLikes.add(like);
			}
		}
		this.mProvinceId = jo.optInt(KEY_PROVINCE_ID);
		this.mUser = new ZZUser(jo.optJSONObject(KEY_USER));
		this.mUserId = jo.optLong(KEY_USER_ID);
	}
	
	/**
	 * Writes the fields in a fixed order that fromString reads back by index. A null string field
	 * is written as "null", which fromString turns back into null.
	 */
	public String toString() {
		return TextUtils.join(SEPRATOR, new Object[] { mId, mUserId, mNote,
				mMindPicSmall, mMindPicBig, mMindPicCrop, mAddTime, mPropCount,
				mCommentCount,
				mActivityId });
	}

	/**
	 * Returns a note even when parsing fails part way: the error is printed and the fields from
	 * the bad token on keep their defaults. For example, a non-numeric eighth token leaves the
	 * prop count, comment count and activity id at 0.
	 */
	public static SpokenMindNote fromString(String str) {
		SpokenMindNote note = new SpokenMindNote();
		try {
			String[] tokens = TextUtils.split(str, SEPRATOR);
			note.mId = Long.parseLong(tokens[0]);
			note.mUserId = Long.parseLong(tokens[1]);
			note.mNote = isEmpty(tokens[2]) ? null : tokens[2];
			note.mMindPicSmall = isEmpty(tokens[3]) ? null : tokens[3];
			note.mMindPicBig = isEmpty(tokens[4]) ? null : tokens[4];
			note.mMindPicCrop = isEmpty(tokens[5]) ? null : tokens[5];
			note.mAddTime = Long.parseLong(tokens[6]);
			note.mPropCount = Integer.parseInt(tokens[7]);
			note.mCommentCount = Integer.parseInt(tokens[8]);
			note.mActivityId = Integer.parseInt(tokens[9]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return note;
	}

	/**
	 * Builds a note from values that are already split out, applying the same empty-to-null rule
	 * as fromString to the text and picture fields.
	 */
	public static SpokenMindNote toMindNote(long id, long userId, String note,
			String small, String big, String picCrop, long addTime,
			int prop, int comment, int activityId) {
		SpokenMindNote mindNote = new SpokenMindNote();
		try {		
			mindNote.mId = id;
			mindNote.mUserId = userId;
			mindNote.mNote = isEmpty(note) ? null : note;
			mindNote.mMindPicSmall = isEmpty(small) ? null : small;
			mindNote.mMindPicBig = isEmpty(big) ? null : big;
			// stays null when there is no crop picture
			mindNote.mMindPicCrop = isEmpty(picCrop) ? null : picCrop;
			mindNote.mAddTime = addTime;
			mindNote.mPropCount = prop;
			mindNote.mCommentCount = comment;
			mindNote.mActivityId = activityId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mindNote;
	}

	/**
	 * Only empty text or the exact word "null" counts as empty; e.g. "abcnull" is kept.
	 */
	private static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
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
	 * Only the counter changes; the like list is left as it is.
	 */
	public void propCountPlus() {
		++mPropCount;
	}

	public void propCountMinus() {
		--mPropCount;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public void commentCountPlus() {
		++mCommentCount;
	}
	
	/**
	 * Only the counter changes; neither comment list is touched.
	 */
	public void commentCountMinus() {
		--mCommentCount;
	}

	public ZZUser getUser() {
		return mUser;
	}

	public void setUser(ZZUser user) {
		mUser = user;
	}

	public List<SpokenComment> getComments() {
		return mComments;
	}

	public void setComments(List<SpokenComment> comments) {
		mComments = comments;
	}

	public List<SpokenLike> getLikes() {
		return mLikes;
	}

	public void setLikes(List<SpokenLike> likes) {
		mLikes = likes;
	}

	public List<SpokenComment> getMoreComments() {
		return mMoreComments;
	}

	public void setMoreComments(List<SpokenComment> moreComments) {
		mMoreComments = moreComments;
	}

	public int getProvinceId() {
		return mProvinceId;
	}

	public void setProvinceId(int mProvinceId) {
		this.mProvinceId = mProvinceId;
	}

	/**
	 * More comments are kept apart from the comments parsed from JSON, and clearMoreComment
	 * empties only this list.
	 */
	public void addMoreComment(SpokenComment cmt) {
		mMoreComments.add(cmt);
	}

	public void clearMoreComment() {
		mMoreComments.clear();
	}

	/**
	 * List.remove uses equals, which SpokenComment does not override, so only the same instance is
	 * removed, and nothing happens if it is absent.
	 */
	public void deleteComment(SpokenComment SpokenComment) {
		if (mComments != null) {
			mComments.remove(SpokenComment);
		}
	}

	public void deleteMoreComment(SpokenComment comment) {
		if (mMoreComments != null) {
			mMoreComments.remove(comment);
		}
	}

	public void addComment(SpokenComment comment) {
		mComments.add(comment);
	}

	/**
	 * Removes only the first like by that user. The break also ends the loop right after the
	 * removal, before the iterator would see the changed list.
	 */
	public void cancelLike(long uid) {
		if (mLikes != null) {
			for (SpokenLike like : mLikes) {
				if (like.getPosterId() == uid) {
					mLikes.remove(like);
					break;
				}
			}
		}
	}

	/**
	 * New likes go to the front, so likes added this way read newest first.
	 */
	public void addLike(SpokenLike like) {
		mLikes.add(0, like);
	}

	public int getActivityId() {
		return mActivityId;
	}

	public void setActivityId(int mActivityId) {
		this.mActivityId = mActivityId;
	}

}
