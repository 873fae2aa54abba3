/*
 * Holds one habit the user has joined, with its counts, times and alarm flag, so it can be passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must read
 * and write the fields in the same order and with the same types, because a Parcel holds no field
 * names. CREATOR is what Android uses to rebuild the object on the receiving side. hasCheckinToday
 * compares the last check-in time with the current date.
 */
package com.ralneria.zz.entity.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralneria.zz.util.ZZTool;

import java.util.Calendar;

public class CheckInHabit implements Parcelable {
	private long mHabitId;
	private String mHabitName;
	private int mHabitTag;
	private int mPrivacy;
	/**
	 * Number of days the habit has been kept; set from the holdDays constructor argument.
	 */
	private int mHoldCount; // 持续天数
	private int mMembers;
	private String mDescription;
	private long mCreateTime;
	private long mCreatingUserId;
	private int mJoinCount;
	private long mJoiningTime;
	private int mAlarmIsOn;
	private long mLastCheckInTime;

	/**
	 * Arguments are stored in the order given; joinTitme becomes the joining time and userId
	 * becomes the creating user, not the current user.
	 */
	public CheckInHabit(long habitId,
			String habitName,
			int habitTag,
			int privacy,
			int holdDays,
			int members,
			String description,
			long createTime,
			long userId,
			int joinCount,
			long joinTitme,
			int alarmIsOn,
			long lastCheckInTime) {
		this.mHabitId = habitId;
		this.mHabitName = habitName;
		this.mHabitTag = habitTag;
		this.mPrivacy = privacy;
		this.mHoldCount = holdDays;
		this.mMembers = members;
		this.mDescription = description;
		this.mCreateTime = createTime;
		this.mCreatingUserId = userId;
		this.mJoinCount = joinCount;
		this.mJoiningTime = joinTitme;
		this.mAlarmIsOn = alarmIsOn;
		this.mLastCheckInTime = lastCheckInTime;
	}

	/**
	 * Reads back in exactly the order writeToParcel wrote; adding a field means inserting it at
	 * the same spot in both methods, or every later value shifts.
	 */
	protected CheckInHabit(Parcel in) {
		mHabitId = in.readLong();
		mHabitName = in.readString();
		mHabitTag = in.readInt();
		mPrivacy = in.readInt();
		mHoldCount = in.readInt();
		mMembers = in.readInt();
		mDescription = in.readString();
		mCreateTime = in.readLong();
		mCreatingUserId = in.readLong();
		mJoinCount = in.readInt();
		mJoiningTime = in.readLong();
		mAlarmIsOn = in.readInt();
		mLastCheckInTime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mHabitId);
		dest.writeString(mHabitName);
		dest.writeInt(mHabitTag);
		dest.writeInt(mPrivacy);
		dest.writeInt(mHoldCount);
		dest.writeInt(mMembers);
		dest.writeString(mDescription);
		dest.writeLong(mCreateTime);
		dest.writeLong(mCreatingUserId);
		dest.writeInt(mJoinCount);
		dest.writeLong(mJoiningTime);
		dest.writeInt(mAlarmIsOn);
		dest.writeLong(mLastCheckInTime);
	}

	/**
	 * Required public static field: Android looks up CREATOR by name to rebuild CheckInHabit
	 * objects from a Parcel.
	 */
	public static final Parcelable.Creator<CheckInHabit> CREATOR = new Parcelable.Creator<CheckInHabit>() {
		@Override
		public CheckInHabit createFromParcel(Parcel in) {
			return new CheckInHabit(in);
		}

		@Override
		public CheckInHabit[] newArray(int size) {
			return new CheckInHabit[size];
		}
	};

	public long getHabitId() {
		return mHabitId;
	}

	public String getHabitName() {
		return mHabitName;
	}

	public int getHabitTag() {
		return mHabitTag;
	}

	public int getPrivacy() {
		return mPrivacy;
	}

	public void setPrivacy(int privacy) {
		this.mPrivacy = privacy;
	}

	public int getHoldCount() {
		return mHoldCount;
	}

	public int getMembers() {
		return mMembers;
	}

	public String getDescription() {
		return mDescription;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public long getCreatingUserId() {
		return mCreatingUserId;
	}

	public int getJoinCount() {
		return mJoinCount;
	}

	public void setHoldCount(int mHoldCount) {
		this.mHoldCount = mHoldCount;
	}

	public long getJoiningTime() {
		return mJoiningTime;
	}

	public void setJoiningTime(long mJoiningTime) {
		this.mJoiningTime = mJoiningTime;
	}

	public int getAlarmIsOn() {
		return mAlarmIsOn;
	}

	public void setAlarmIsOn(int mAlarmIsOn) {
		this.mAlarmIsOn = mAlarmIsOn;
	}

	public long getLastCheckInTime() {
		return mLastCheckInTime;
	}

	public void setLastCheckInTime(long lastCheckInTime) {
		this.mLastCheckInTime = lastCheckInTime;
	}

	/**
	 * No file descriptors are written, so 0 is returned.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * True only when year, month and day of the current date all match those of the calendar
	 * ZZTool.calendar builds from mLastCheckInTime; the hour does not matter, so a check-in at
	 * 00:01 and one at 23:59 on the same day both count.
	 */
	public boolean hasCheckinToday() {
		Calendar today = Calendar.getInstance();
		Calendar c = ZZTool.calendar(mLastCheckInTime);
		// All three parts are needed: the day alone would also match the same day in another
		// month.
		if (today.get(Calendar.YEAR) == c.get(Calendar.YEAR) &&
				today.get(Calendar.MONTH) == c.get(Calendar.MONTH) &&
				today.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH))
			return true;
		else
			return false;
	}

}
