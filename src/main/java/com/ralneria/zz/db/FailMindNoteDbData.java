/*
 * Holds one row of the failnotes table as a plain mutable record. FailMindNoteDbOption.save reads
 * each getter into an insert, and its cursor mapper builds instances back from query rows, so the
 * nine fields match the table's nine columns one to one.
 */
package com.ralneria.zz.db;

public class FailMindNoteDbData {
	private long mUserId;
	private long mHabitId;
	private long mCheckInId;
	private int mCurrentDay;
	private int mSyncFlag;
	private int mSendFlag;
	private String mMindNote;
	private String mHabitName;
	private long mCheckInTime;

	/**
	 * The arguments come in a different order from the fields and columns: the mind note comes
	 * before the habit name, then the sync and send flags, then the check-in time. Callers must
	 * follow this order, not the column list, and every value is set through its setter.
	 */
	public FailMindNoteDbData(long userId, long habitId, long checkInId, int currentDay, String mindNote,
							  String habitname, int syncflag, int sendflag, long CheckInTime){
		setUserId(userId);
		setHabitId(habitId);
		setCheckInId(checkInId);
		setMindNote(mindNote);
		setCurrentDay(currentDay);
		setHabitName(habitname);
		setSyncFlag(syncflag);
		setSendFlag(sendflag);
		setCheckInTime(CheckInTime);
	}

	public long getHabitId() {
		return mHabitId;
	}

	public void setHabitId(long id) {
		this.mHabitId = id;
	}

    public long getCheckInId() {
        return mCheckInId;
    }

    public void setCheckInId(long id) {
        this.mCheckInId = id;
    }

	public int getCurrentDay() {
		return mCurrentDay;
	}

	public void setCurrentDay(int currentDay) {
		this.mCurrentDay = currentDay;
	}

	public int getSyncFlag() {
		return mSyncFlag;
	}

	public void setSyncFlag(int syncflag) {
		this.mSyncFlag = syncflag;
	}

	public int getSendFlag() {
		return mSendFlag;
	}

	public void setSendFlag(int sendflag) {
		this.mSendFlag = sendflag;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long userId) {
		this.mUserId = userId;
	}

	public String getMindNote() {
		return mMindNote;
	}

	public void setMindNote(String mindNote) {
		this.mMindNote = mindNote;
	}

	public String getHabitName() {
		return mHabitName;
	}

	public void setHabitName(String habitName) {
		this.mHabitName = habitName;
	}

	public long getCheckInTime() {
		return mCheckInTime;
	}

	public void setCheckInTime(long checkInTime) {
		this.mCheckInTime = checkInTime;
	}
}
