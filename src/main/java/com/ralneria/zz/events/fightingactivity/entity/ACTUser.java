/*
 * Records one user's membership in an activity: the activity, university and user ids, the joining
 * time, a status and the progress values noted on the fields below. It is parsed from a JSON
 * object, or restored by fromString from the double-tab string that toString writes. All eleven
 * fields survive that round trip in the same order. Optional keys missing from the JSON default to
 * 0.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTUser {
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_JOINING_TIME = "joining_time";
	private static final String KEY_STATUS = "status";
	private static final String KEY_UNIVERSITY_ID = "university_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_IS_PUBLISH = "is_publish";
	private static final String KEY_KEEP_TIMES = "keep_times";
	private static final String KEY_ACTIVITY_DAYS = "activity_days";
	private static final String KEY_COMPETITION = "competition";
	private static final String KEY_TICKET_STATUS = "ticket_status";
	private static final String KEY_IS_EXPIRE = "is_expire";

	private int mActivityId;
	private long mJoiningTime;
	private int mStatus;
	private int mUniversityId;
	private long mUserId;
	private int mIsPublish;// 今天有没有发表新事
	private int mKeepTimes;// 坚持时间
	private int mActivityDays;// 连续参加多少场活动
	private int mCompetition;// 大赛几强
	private int mTicketStatus;// 机票状态， 0未领取 1已申请
	private int mIsExpire;// 大赛是否过期 0 未过期, 1过期了

	/**
	 * Every field is numeric, so values cannot contain this separator; only a truncated or altered
	 * string breaks fromString.
	 */
	protected static final String SEPRATOR = "\t\t";

	@Override
	public String toString() {
		// Indices 0 to 10 in fromString follow this order exactly; for example, status is third
		// here even though the JSON constructor reads it last.
		return TextUtils.join(
				SEPRATOR,
				new Object[] { mActivityId, mJoiningTime, mStatus,
						mUniversityId, mUserId, mIsPublish, mKeepTimes,
						mActivityDays, mCompetition, mTicketStatus, mIsExpire });
	}

	public static ACTUser fromString(String str) {
		ACTUser user = new ACTUser();
		try {
			// A missing piece or a non-number throws inside the try; earlier fields stay set and
			// the partly filled user is still returned.
			String[] strs = TextUtils.split(str, SEPRATOR);
			user.mActivityId = Integer.parseInt(strs[0]);
			user.mJoiningTime = Long.parseLong(strs[1]);
			user.mStatus = Integer.parseInt(strs[2]);
			user.mUniversityId = Integer.parseInt(strs[3]);
			user.mUserId = Long.parseLong(strs[4]);
			user.mIsPublish = Integer.parseInt(strs[5]);
			user.mKeepTimes = Integer.parseInt(strs[6]);
			user.mActivityDays = Integer.parseInt(strs[7]);
			user.mCompetition = Integer.parseInt(strs[8]);
			user.mTicketStatus = Integer.parseInt(strs[9]);
			user.mIsExpire = Integer.parseInt(strs[10]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public ACTUser() {

	}

	/**
	 * Only JSONException is caught, so a null jo raises a NullPointerException to the caller
	 * instead of yielding an empty user.
	 */
	public ACTUser(JSONObject jo) {
		try {
			// These four keys are required; a missing one ends parsing there and leaves every
			// later field, status included, at 0.
			mActivityId = jo.getInt(KEY_ACTIVITY_ID);
			mJoiningTime = jo.getLong(KEY_JOINING_TIME);
			mUniversityId = jo.getInt(KEY_UNIVERSITY_ID);
			mUserId = jo.getLong(KEY_USER_ID);

			if (jo.has(KEY_IS_PUBLISH)) {
				mIsPublish = jo.getInt(KEY_IS_PUBLISH);
			} else {
				mIsPublish = 0;
			}

			if (jo.has(KEY_KEEP_TIMES)) {
				mKeepTimes = jo.getInt(KEY_KEEP_TIMES);
			} else {
				mKeepTimes = 0;
			}

			if (jo.has(KEY_ACTIVITY_DAYS)) {
				mActivityDays = jo.getInt(KEY_ACTIVITY_DAYS);
			} else {
				mActivityDays = 0;
			}

			if (jo.has(KEY_COMPETITION)) {
				mCompetition = jo.getInt(KEY_COMPETITION);
			} else {
				mCompetition = 0;
			}

			if (jo.has(KEY_TICKET_STATUS)) {
				mTicketStatus = jo.getInt(KEY_TICKET_STATUS);
			} else {
				mTicketStatus = 0;
			}

			if (jo.has(KEY_IS_EXPIRE)) {
				mIsExpire = jo.getInt(KEY_IS_EXPIRE);
			} else {
				mIsExpire = 0;
			}

			// Status is read after the optional fields, so a missing status leaves them already
			// set and only status stays 0.
			mStatus = jo.getInt(KEY_STATUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getActivityId() {
		return mActivityId;
	}

	public void setActivityId(int activityId) {
		this.mActivityId = activityId;
	}

	public long getJoiningTime() {
		return mJoiningTime;
	}

	public void setJoiningTime(long joiningTime) {
		this.mJoiningTime = joiningTime;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getUniversityId() {
		return mUniversityId;
	}

	public void setUniversityId(int universityId) {
		this.mUniversityId = universityId;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long userId) {
		this.mUserId = userId;
	}

	public int getIsPublish() {
		return mIsPublish;
	}

	public void setIsPublish(int isPublish) {
		this.mIsPublish = isPublish;
	}

	public int getKeepTimes() {
		return mKeepTimes;
	}

	public void setKeepTimes(int keepTimes) {
		this.mKeepTimes = keepTimes;
	}

	public int getActivityDays() {
		return mActivityDays;
	}

	public void setActivityDays(int activityDays) {
		this.mActivityDays = activityDays;
	}

	public int getCompetition() {
		return mCompetition;
	}

	public void setCompetition(int mCompetition) {
		this.mCompetition = mCompetition;
	}

	public int getmTicketStatus() {
		return mTicketStatus;
	}

	public void setmTicketStatus(int mTicketStatus) {
		this.mTicketStatus = mTicketStatus;
	}

	public int getIsExpire() {
		return mIsExpire;
	}

	public void setIsExpire(int isExpire) {
		this.mIsExpire = isExpire;
	}

}
