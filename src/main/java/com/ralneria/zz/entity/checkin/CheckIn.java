/*
 * Holds one check-in record (its id, time, user and habit), built either from a JSON object or
 * from values passed in directly, and exposes them read-only.
 */
package com.ralneria.zz.entity.checkin;

import org.json.JSONObject;

/**
 * 表示签到信息
 */
public class CheckIn {
	private static final String KEY_CHECKIN_ID = "id";
	private static final String KEY_CHECKIN_TIME = "check_in_time";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_HABIT_ID = "habit_id";

	protected long mId;
	protected long mCheckinTime;
	protected long mUserId;
	protected long mHabitId;

	/**
	 * Reads the fields in order with getLong, which throws on a missing or non-numeric key; the
	 * exception is only printed, so the failing field and every later one stay 0.
	 */
	public CheckIn(JSONObject jo) {
		try {
			mId = jo.getLong(KEY_CHECKIN_ID);
			mCheckinTime = jo.getLong(KEY_CHECKIN_TIME);
			mUserId = jo.getLong(KEY_USER_ID);
			mHabitId = jo.getLong(KEY_HABIT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a check-in not yet saved: the id is left at 0.
	 */
	public CheckIn(long userId, long habitId, long checkInTime) {
		this.mUserId = userId;
		this.mHabitId = habitId;
		this.mCheckinTime = checkInTime;
	}

	public CheckIn(long checkId, long userId, long habitId, long checkInTime) {
		this.mId = checkId;
		this.mUserId = userId;
		this.mHabitId = habitId;
		this.mCheckinTime = checkInTime;
	}

	public long getId() {
		return mId;
	}

	public long getCheckinTime() {
		return mCheckinTime;
	}

	public long getUserId() {
		return mUserId;
	}

	public long getHabitId() {
		return mHabitId;
	}

}
