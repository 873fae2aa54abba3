/*
 * Describes one university taking part in an activity: its name, join numbers, four image strings,
 * a color int, activity id, join key and post counts. It is parsed from a JSON object, or restored
 * by fromString from the double-tab string that toString writes, and all thirteen fields survive
 * that round trip. Text fields are stored exactly as read, so a null written as the text null
 * comes back as the string null. The counter methods change the two post counts in place.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class ACTUniversity {
	private static final String KEY_ID = "id";
	private static final String KEY_UNIVERSITY_NAME = "university_name";
	private static final String KEY_JOIN_NUM = "join_num";
	private static final String KEY_NUM = "num";
	private static final String KEY_VERTICAL_IMAGE = "vertical_image";
	private static final String KEY_HORIZONTAL_IMAGE = "horizontal_image";
	private static final String KEY_WIN_IMAGE = "win_image";
	private static final String KEY_LOSE_IMAGE = "lose_image";
	private static final String KEY_COLOR = "color";
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_JOIN_KEY = "join_key";
	private static final String KEY_MIND_COUNT = "mind_count";
	private static final String KEY_TODAY_COUNT = "today_count";

	protected long mId;
	protected String mUniversityName;
	protected int mJoinNum;
	protected int mNum;
	protected String mVerImage;
	protected String mHorImage;
	protected String mWinImage;
	protected String mLoseImage;
	protected int mColor;
	protected int mActivityId;
	protected String mJoinKey;
	protected int mMindCount;
	protected int mTodayCount;

	/**
	 * Values must not contain two tabs in a row, or fromString reads later fields from shifted
	 * positions.
	 */
	protected static final String SEPRATOR = "\t\t";

	@Override
	public String toString() {
		// This order differs from the field declarations: the join key sits fifth, after mNum, and
		// fromString reads it from index 4, so both must change together.
		return TextUtils.join(SEPRATOR, new Object[] { mId, mUniversityName,
				mJoinNum, mNum, mJoinKey, mVerImage, mHorImage, mWinImage,
				mLoseImage, mColor, mActivityId, mMindCount, mTodayCount });
	}

	public static ACTUniversity fromString(String str) {
		ACTUniversity university = new ACTUniversity();
		try {
			// A string with fewer than 13 pieces, or a bad number, throws inside the try; fields
			// read so far stay set and the object is still returned.
			String[] strs = TextUtils.split(str, SEPRATOR);
			university.mId = Long.parseLong(strs[0]);
			university.mUniversityName = strs[1];
			university.mJoinNum = Integer.parseInt(strs[2]);
			university.mNum = Integer.parseInt(strs[3]);
			university.mJoinKey = strs[4];
			university.mVerImage = strs[5];
			university.mHorImage = strs[6];
			university.mWinImage = strs[7];
			university.mLoseImage = strs[8];
			university.mColor = Integer.parseInt(strs[9]);
			university.mActivityId = Integer.parseInt(strs[10]);
			university.mMindCount = Integer.parseInt(strs[11]);
			university.mTodayCount = Integer.parseInt(strs[12]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return university;
	}

	public ACTUniversity() {

	}

	public ACTUniversity(JSONObject jo) {
		try {
			// The first nine keys, id through color, are required. A missing one ends parsing
			// there and leaves the later fields at their defaults, including a null rather than an
			// empty join key.
			mId = jo.getLong(KEY_ID);
			mUniversityName = jo.getString(KEY_UNIVERSITY_NAME);
			mJoinNum = jo.getInt(KEY_JOIN_NUM);
			mNum = jo.getInt(KEY_NUM);
			mVerImage = jo.getString(KEY_VERTICAL_IMAGE);
			mHorImage = jo.getString(KEY_HORIZONTAL_IMAGE);
			mWinImage = jo.getString(KEY_WIN_IMAGE);
			mLoseImage = jo.getString(KEY_LOSE_IMAGE);
			mColor = jo.getInt(KEY_COLOR);
			if (jo.has(KEY_ACTIVITY_ID)) {
				mActivityId = jo.getInt(KEY_ACTIVITY_ID);
			} else {
				mActivityId = 0;
			}
			if (jo.has(KEY_JOIN_KEY)) {
				mJoinKey = jo.getString(KEY_JOIN_KEY);
			} else {
				// An absent join key becomes an empty string, so once parsing reaches this point
				// getJoinKey does not return null.
				mJoinKey = "";
			}
			if (jo.has(KEY_MIND_COUNT)) {
				mMindCount = jo.getInt(KEY_MIND_COUNT);
			} else {
				mMindCount = 0;
			}
			if (jo.has(KEY_TODAY_COUNT)) {
				mTodayCount = jo.getInt(KEY_TODAY_COUNT);
			} else {
				mTodayCount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActivityId(int activityId) {
		this.mActivityId = activityId;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public String getHorImage() {
		return mHorImage;
	}

	public void setHorImage(String horImage) {
		this.mHorImage = horImage;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getJoinKey() {
		return mJoinKey;
	}

	public void setJoinKey(String joinKey) {
		this.mJoinKey = joinKey;
	}

	public int getJoinNum() {
		return mJoinNum;
	}

	public void setJoinNum(int joinNum) {
		this.mJoinNum = joinNum;
	}

	public String getLoseImage() {
		return mLoseImage;
	}

	public void setLoseImage(String loseImage) {
		this.mLoseImage = loseImage;
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		this.mNum = num;
	}

	public String getUniversityName() {
		return mUniversityName;
	}

	public void setUniversityName(String universityName) {
		this.mUniversityName = universityName;
	}

	public String getVerImage() {
		return mVerImage;
	}

	public void setVerImage(String verImage) {
		this.mVerImage = verImage;
	}

	public String getWinImage() {
		return mWinImage;
	}

	public void setWinImage(String winImage) {
		this.mWinImage = winImage;
	}

	public int getMindCount() {
		return mMindCount;
	}

	public void setMindCount(int mMindCount) {
		this.mMindCount = mMindCount;
	}

	public int getTodayCount() {
		return mTodayCount;
	}

	public void setTodayCount(int mTodayCount) {
		this.mTodayCount = mTodayCount;
	}

	public void addMindCount() {
		mMindCount++;
	}

	public void addTodayCount() {
		mTodayCount++;
	}

	/**
	 * Raises both counts by one together. minusMindAndToday lowers both with no lower bound, so
	 * from 0 they become -1.
	 */
	public void addMindAndToday() {
		addMindCount();
		addTodayCount();
	}

	public void minusMindAndToday() {
		mMindCount--;
		mTodayCount--;
	}
}
