/*
 * Holds one mind note from the server together with its author, comments and likes, and keeps it
 * in step as the user likes or comments. An instance is built from a server JSON object, from the
 * values passed to toMindNote, or from a string made by toString. toString and fromString carry
 * only eleven scalar fields, so the user, URL fields, invalid flag, type and both comment lists
 * are lost on that round trip. The counts and the comment and like lists are changed by separate
 * methods, so callers keep them matching themselves.
 */
package com.ralneria.zz.events.qaanddoonething.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDMindNote implements Serializable{

	/**
	 * Text placed between fields by toString and split on by fromString.
	 */
	public static final String SEPRATOR = "#,#";
	
	private long mId;
	private long mUserId;
	private String mNote;
	private String mPicSmall;
	private String mPicBig;
	private String mPicCrop;
	private long mAddTime;
	private int mPropCount;
	private int mCommentCount;
	private int mUniversityId;
	private ZZUser mUser;
	/**
	 * Filled from the server's comments array and by addComment.
	 */
	private List<QDComment> mComments = new ArrayList<QDComment>();
	/**
	 * Never filled from JSON; only the set, add and clear methods below change it.
	 */
	private List<QDComment> mMoreComments = new ArrayList<QDComment>();
	private List<QDLike>mLikes = new ArrayList<QDLike>();
	private int mActivityId;
	/**
	 * Only the value 1 means invalid, as getIsInValid reads it.
	 */
	private int mIsInvalid;
	private String mUrl;
	private String mURLTitle;
	/**
	 * Set only through setType; neither read from JSON nor written by toString.
	 */
	private int type;

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER = "user";
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_PROPS = "props";
	private static final String KEY_MIND_NOTE = "mind_note";
	private static final String KEY_MIND_NOTE_ID = "id";
	private static final String KEY_ADD_TIME = "add_time";
	private static final String KEY_PIC_SMALL = "mind_pic_small";
	private static final String KEY_PIC_BIG = "mind_pic_big";
	private static final String KEY_PIC_CROP = "mind_pic_crop";
	private static final String KEY_UNIVERSITY_ID = "university_id";
	private static final String KEY_PROP_COUNT = "prop_count";
	private static final String KEY_COMMENT_COUNT = "comment_count";
	private static final String KEY_URL = "url";
	private static final String KEY_URL_TITLE = "url_title";
	private static final String KEY_IS_INVALID = "is_invalid";

	public QDMindNote() {

	}

	/**
	 * The id, add_time, prop_count and comment_count values are read with get methods and must be
	 * present, while the other keys fall back to null or 0. Any exception is caught and printed,
	 * so a missing required key leaves every later field at its default. For example, a missing
	 * add_time leaves both counts 0, the user null and the lists empty.
	 */
	public QDMindNote(JSONObject jo) {
		try {
			mId = jo.getLong(KEY_MIND_NOTE_ID);
			if (jo.has(KEY_USER_ID)) {
				mUserId = jo.getLong(KEY_USER_ID);
			}
			// isNull is true both for an absent key and for a JSON null, so either case gives a
			// null field rather than the text "null".
			if (!jo.isNull(KEY_MIND_NOTE)) {
				mNote = jo.getString(KEY_MIND_NOTE);
			}else{
				mNote = null;
			}
			if (!jo.isNull(KEY_PIC_SMALL)) {
				mPicSmall = jo.getString(KEY_PIC_SMALL);
			}else{
				mPicSmall = null;
			}
			if (!jo.isNull(KEY_PIC_BIG)) {
				mPicBig = jo.getString(KEY_PIC_BIG);
			}else{
				mPicBig = null;
			}
			if (!jo.isNull(KEY_PIC_CROP)) {
				mPicCrop = jo.getString(KEY_PIC_CROP);
			}else{
				mPicCrop = null;
			}
			
			mAddTime = jo.getLong(KEY_ADD_TIME);
			mPropCount = jo.getInt(KEY_PROP_COUNT);
			mCommentCount = jo.getInt(KEY_COMMENT_COUNT);
			// optInt gives 0 when university_id is absent or not a number.
			mUniversityId = jo.optInt(KEY_UNIVERSITY_ID);
			if (jo.has(KEY_ACTIVITY_ID)) {
				this.mActivityId = jo.getInt(KEY_ACTIVITY_ID);
			}else{
				mActivityId =  0;
			}
			if (jo.has(KEY_IS_INVALID)) {
				mIsInvalid = jo.getInt(KEY_IS_INVALID);
			}else{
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
			}else {
				mUser = null;
			}
			// Comments are appended in array order. An element that fails to parse ends the loop,
			// and the props below are then skipped as well.
			if (jo.has(KEY_COMMENTS)) {
				JSONArray commentsArray = jo.getJSONArray(KEY_COMMENTS);
				int size = commentsArray.length();
				for(int i = 0; i < size; i++){
					QDComment comment = new QDComment(commentsArray.getJSONObject(i));
					mComments.add(comment);
				}
			}
			
			// Props become QDLike entries in server order, so the first like in the array ends up
			// first in the list.
			if (jo.has(KEY_PROPS)) {
				JSONArray mindlikesArray = jo.getJSONArray(KEY_PROPS);
				int size = mindlikesArray.length();
				for(int i = 0; i < size; i++){
					QDLike thing = new QDLike(mindlikesArray.getJSONObject(i));
					mLikes.add(thing);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// use separator to serialize this pojo into a string
	@Override
	public String toString() {
		// Eleven values in the fixed order that fromString reads by index. A null string field is
		// written as the text "null", so id 5, user 7 and no note give "5#,#7#,#null#,#...".
		Object[] array = { mId, mUserId, mNote, mPicSmall, mPicBig, mPicCrop, mAddTime,
				mPropCount, mCommentCount, mActivityId,mUniversityId};

		return TextUtils.join(SEPRATOR, array);
	}

	// construct an entity from a string made by toString()
	public static QDMindNote fromString(String str) {
		QDMindNote mindNote = new QDMindNote();
		try {
			// If there are fewer than eleven pieces or a number fails to parse, the exception is
			// caught and the object comes back with the fields read so far, the rest left at 0 or
			// null.
			String[] array = TextUtils.split(str, SEPRATOR);
			mindNote.mId = Long.parseLong(array[0]);
			mindNote.mUserId = Long.parseLong(array[1]);
			mindNote.mNote = isEmpty(array[2]) ? null : array[2];
			mindNote.mPicSmall = isEmpty(array[3]) ? null : array[3];
			mindNote.mPicBig = isEmpty(array[4]) ? null : array[4];
			mindNote.mPicCrop = isEmpty(array[5]) ? null : array[5];
			mindNote.mAddTime = Long.parseLong(array[6]);
			mindNote.mPropCount = Integer.parseInt(array[7]);
			mindNote.mCommentCount = Integer.parseInt(array[8]);
			mindNote.mActivityId = Integer.parseInt(array[9]);
			mindNote.mUniversityId = Integer.parseInt(array[10]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mindNote;
	}
	/**
	 * Builds an entity from the same eleven values that toString writes, turning empty or "null"
	 * strings into null just as fromString does.
	 */
	public static QDMindNote toMindNote(long id,long userId,String note,String picSmall,
			String picBig,String picCrop,long addTime,int propCount,int commentCount,int activityId, int universityId){
		QDMindNote mindNote = new QDMindNote();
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
	 * Also treats the text "null" as empty, which turns the "null" that toString wrote for a
	 * null field back into null.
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
	/**
	 * No link to mLikes; the caller adjusts the list with addLike or cancelLike.
	 */
	public void propCountPlus() {
		this.mPropCount++;
	}
	
	/**
	 * Has no lower bound, so calling it at 0 gives -1.
	 */
	public void propCountMinus() {
		this.mPropCount--;
	}
	
	public int getCommentCount() {
		return mCommentCount;
	}

	
	public void commentCountPlus() {
		this.mCommentCount++;
	}
	
	public void commentCountMinus() {
		this.mCommentCount--;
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

	public List<QDComment> getComments() {
		return mComments;
	}
	public void setComments(List<QDComment> commentlist) {
		this.mComments = commentlist;
	}
	public List<QDLike> getLikes() {
		return mLikes;
	}

	public void setLikes(List<QDLike> mindLikeslit) {
		this.mLikes = mindLikeslit;
	}
	
	public List<QDComment> getMoreComments() {
		return mMoreComments;
	}
	public void setMoreComments(List<QDComment> mMoreComments) {
		this.mMoreComments = mMoreComments;
	}
	public void addMoreComment(QDComment comment){
		mMoreComments.add(comment);
	}
	public void clearMoreComment(){
		mMoreComments.clear();
	}
	public void deleteComment(QDComment comment){
		// remove drops the first element equal to comment; the null check covers a list that
		// setComments replaced with null.
		if(mComments!=null)
			mComments.remove(comment);
	}
	public void deleteMoreComment(QDComment comment){
		if(mMoreComments!=null){
			mMoreComments.remove(comment);
		}
	}
	public void addComment(QDComment comment){
		mComments.add(comment);
	}
	/**
	 * Removes only the first like whose poster id matches userId. The break is needed because the
	 * removal goes through the list rather than the iterator, and going on to call next() on the
	 * ArrayList the field starts as would throw ConcurrentModificationException.
	 */
	public void cancelLike(long userId){
		if(mLikes != null){
			Iterator<QDLike> iterator = mLikes.iterator();
			while(iterator.hasNext()){
				QDLike like = iterator.next();
				if(like.getPosterId() == userId){
					mLikes.remove(like);
					break;
				}
			}
		}
	}
	public void addLike(QDLike like){
		// Inserts at index 0 so the newest like comes first, whereas addComment appends at the
		// end.
		mLikes.add(0, like);
	}	
	public int getUniversityId() {
		return mUniversityId;
	}

	public void setUniversityId(int mUniversity) {
		this.mUniversityId = mUniversity;
	}

	public int getActivityId() {
		return mActivityId;
	}
	
	public void setActivityId(int activityId){
		mActivityId = activityId;
	}

	/**
	 * A note built without is_invalid, or through fromString or toMindNote, reads false here.
	 */
	public boolean getIsInValid() {
		return mIsInvalid == 1? true: false;
	}

	
}
