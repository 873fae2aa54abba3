/*
 * Holds one posted note with its author, comments and likes, built from a server JSON object or
 * restored from a flat string. The JSON constructor fills fields from the keys it finds. toString
 * and fromString round-trip only the twelve scalar fields joined by SEPRATOR, so a restored note
 * has no URL, user, comments, likes or invalid flag. toMindNote builds a note from loose values
 * instead. The comment and like lists start empty and are changed in place by the add, delete and
 * cancel methods, while the counters move only through the plus and minus methods.
 */
package com.ralneria.zz.events.payactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PAYMindNote {

	private static final String KEY_MIND_NOTE_ID = "id";
	private static final String KEY_MIND_NOTE = "mind_note";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_COMMENT_COUNT = "comment_count";
	private static final String KEY_PROP_COUNT = "prop_count";
	private static final String KEY_PIC_SMALL = "mind_pic_small";
	private static final String KEY_PIC_BIG = "mind_pic_big";
	private static final String KEY_PIC_CROP = "mind_pic_crop";
	private static final String KEY_ADD_TIME = "add_time";
	private static final String KEY_IS_INVALID = "is_invalid";
	private static final String KEY_USER = "user";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_PROPS = "props";
	private static final String KEY_STATUS = "status";
	private static final String KEY_URL = "url";
	private static final String KEY_URL_TITLE = "url_title";
	private static final String KEY_SERVICE_ID = "service_id";
	private static final String KEY_SERVICE_NAME = "service_name";
	private static final String KEY_WARES_ID = "wares_id";
	private long mId;
	private long mUserId;
	private String mNote;
	private String mPicSmall;
	private String mPicBig;
	private String mPicCrop;
	private long mAddTime;
	private int mIsInvalid;
	private int mCommentCount;
	private int mPropCount;
	private int status;
	private String mUrl;
	private String mURLTitle;

	private ZZUser mUser;
	/**
	 * Filled only from the "comments" array in the JSON constructor; mMoreComments below is never
	 * filled there and changes only through its own setter, add, clear and delete methods.
	 */
	private List<PAYComment> mComments = new ArrayList<PAYComment>();
	private List<PAYComment> mMoreComments = new ArrayList<PAYComment>();
	private List<PAYLike> mLikes = new ArrayList<PAYLike>();
	/**
	 * Field separator for toString and fromString; a joined value that contains it would shift
	 * every later position when the string is split again.
	 */
	public static final String SEPRATOR = "#,#";
	private int serviceId;
	private String serviceName;
	private int waresId;

	/**
	 * Reads id first, so a missing or non-numeric id throws at once and, because the catch only
	 * prints the trace, leaves every other field at its default; add_time, prop_count and
	 * comment_count are also read with throwing getters and stop the remaining parsing the same
	 * way.
	 */
	public PAYMindNote(JSONObject jo) {
		try {
			mId = jo.getLong(KEY_MIND_NOTE_ID);
			if (jo.has(KEY_USER_ID)) {
				mUserId = jo.getLong(KEY_USER_ID);
			}
			// isNull is true both when the key is absent and when it holds JSON null, so these
			// string fields accept either and end up null.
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
			// A missing is_invalid counts as 0, which getIsInValid reports as valid.
			if (jo.has(KEY_IS_INVALID)) {
				mIsInvalid = jo.getInt(KEY_IS_INVALID);
			} else {
				mIsInvalid = 0;
			}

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

			// Each array element becomes one PAYComment, appended in server order.
			if (jo.has(KEY_COMMENTS)) {
				JSONArray cmts = jo.getJSONArray(KEY_COMMENTS);
				int len = cmts.length();
				PAYComment cmt;
				for (int j = 0; j < len; j++) {
					cmt = new PAYComment(cmts.getJSONObject(j));
					mComments.add(cmt);
				}
			}
			if (jo.has(KEY_PROPS)) {
				JSONArray likes = jo.getJSONArray(KEY_PROPS);
				int len = likes.length();
				PAYLike like;
				for (int j = 0; j < len; j++) {
					// Likes keep the server order here; addLike later puts new ones in front of
					// them.
					like = new PAYLike(likes.getJSONObject(j));
					mLikes.add(like);
				}
			}
			if (jo.has(KEY_SERVICE_ID)) {
				serviceId = jo.getInt(KEY_SERVICE_ID);
			} else {
				serviceId = 0;
			}

			if (jo.has(KEY_SERVICE_NAME)) {
				serviceName = jo.getString(KEY_SERVICE_NAME);
			} else {
				// Fixed default label used when the JSON carries no service_name.
				serviceName = "小助手";
			}

			if (jo.has(KEY_WARES_ID)) {
				waresId = jo.getInt(KEY_WARES_ID);
			} else {
				waresId = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PAYMindNote() {

	}

	@Override
	public String toString() {
		// A null string field is joined as the text "null"; for example id 5, user 7, note "hi"
		// and no pictures give "5#,#7#,#hi#,#null#,#null#,#null#," followed by the time, counts
		// and service fields.
		Object[] mNotes = new Object[] { mId, mUserId, mNote, mPicSmall,
				mPicBig, mPicCrop, mAddTime, mPropCount, mCommentCount,
				serviceId, serviceName, waresId };
		return TextUtils.join(SEPRATOR, mNotes);
	}

	/**
	 * Reads the fields back by position in the order toString wrote them, turning "" or "null"
	 * text fields back into null. A short or malformed string stops at the first bad position,
	 * keeps the fields parsed so far and still returns the item, never null.
	 */
	public static PAYMindNote fromString(String data) {
		PAYMindNote item = new PAYMindNote();
		try {
			String[] contents = TextUtils.split(data, SEPRATOR);
			item.mId = Long.parseLong(contents[0]);
			item.mUserId = Long.parseLong(contents[1]);
			item.mNote = isEmpty(contents[2]) ? null : contents[2];
			item.mPicSmall = isEmpty(contents[3]) ? null : contents[3];
			item.mPicBig = isEmpty(contents[4]) ? null : contents[4];
			item.mPicCrop = isEmpty(contents[5]) ? null : contents[5];
			item.mAddTime = Long.parseLong(contents[6]);
			item.mPropCount = Integer.parseInt(contents[7]);
			item.mCommentCount = Integer.parseInt(contents[8]);
			item.serviceId = Integer.parseInt(contents[9]);
			item.serviceName = !isEmpty(contents[10])?contents[10]:null;
			item.waresId = Integer.parseInt(contents[11]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * serviceId and waresId stay 0, the user stays null and the lists stay empty; empty or "null"
	 * note and picture strings become null, but serviceName is kept exactly as passed.
	 */
	public static PAYMindNote toMindNote(long id, long userId,
			String mindNote, String mindPicSmall, String mindPicBig,
			String mindPicCrop, long addTime, int propCount, int commentCount,
			String serviceName) {
		PAYMindNote item = new PAYMindNote();
		try {
			item.mId = id;
			item.mUserId = userId;
			item.mNote = isEmpty(mindNote) ? null : mindNote;
			item.mPicSmall = isEmpty(mindPicSmall) ? null : mindPicSmall;
			item.mPicBig = isEmpty(mindPicBig) ? null : mindPicBig;
			item.mPicCrop = isEmpty(mindPicCrop) ?null : mindPicCrop;
			item.mAddTime = addTime;
			item.mPropCount = propCount;
			item.mCommentCount = commentCount;
			item.serviceName = serviceName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Also treats the text "null" as empty, because that is how a null field reads after
	 * toString.
	 */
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
		return mUrl;
	}

	public String getURLTitle() {
		return mURLTitle;
	}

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

	public String getPicCrop() {
		return mPicCrop;
	}

	public void setPicCrop(String mPicCrop) {
		this.mPicCrop = mPicCrop;
	}

	public ZZUser getUser() {
		return mUser;
	}

	public void setUser(ZZUser user) {
		mUser = user;
	}

	public List<PAYComment> getComments() {
		return mComments;
	}

	public void setComments(List<PAYComment> comments) {
		mComments = comments;
	}

	public List<PAYLike> getLikes() {
		return mLikes;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getWaresId() {
		return waresId;
	}

	public void setLikes(List<PAYLike> likes) {
		mLikes = likes;
	}

	public List<PAYComment> getMoreComments() {
		return mMoreComments;
	}

	public void setMoreComments(List<PAYComment> moreComments) {
		mMoreComments = moreComments;
	}

	public void addMoreComment(PAYComment cmt) {
		mMoreComments.add(cmt);
	}

	public void clearMoreComment() {
		mMoreComments.clear();
	}

	/**
	 * The null check covers a list replaced through setComments(null).
	 */
	public void deleteComment(PAYComment cmt) {
		if (mComments != null) {
			mComments.remove(cmt);
		}
	}

	public void deleteMoreComment(PAYComment cmt) {
		if (mMoreComments != null) {
			mMoreComments.remove(cmt);
		}
	}

	public void addComment(PAYComment cmt) {
		mComments.add(cmt);
	}

	/**
	 * Removes only the first like posted by userId; returning right after the removal keeps the
	 * iterator from being advanced over the changed list.
	 */
	public void cancelLike(long userId) {
		if (mLikes != null) {
			Iterator<PAYLike> iterator = mLikes.iterator();
			while (iterator.hasNext()) {
				PAYLike like = iterator.next();
				if (like.getPosterId() == userId) {
					mLikes.remove(like);
					return;
				}
			}
		}
	}

	public void addLike(PAYLike like) {
		// Inserts at index 0, so the newest like comes first.
		mLikes.add(0, like);
	}

	/**
	 * Only the value 1 means invalid; 0 or any other number reads as valid.
	 */
	public boolean getIsInValid() {
		return (mIsInvalid == 1) ? true : false;
	}

}
