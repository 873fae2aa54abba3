/*
 * LitePal entity holding one check-in record: user, habit, check-in id, note text, habit name, day
 * count, two int flags and the check-in time. It has plain accessors and no logic of its own.
 */
package com.ralneria.zz.db.entity;

import org.litepal.crud.DataSupport;

public class LpFailNotes extends DataSupport {

	private long userId;
	private long habitId;
	private long checkInId;
	private String mindNote;
	private String habitName;
	private int currentDay;

	/**
	 * Both flags are stored as given; the code here never reads or changes them except through the
	 * accessors.
	 */
	private int syncFlag;
	private int sendFlag;

	private long checkInTime;

	/**
	 * Copies every argument through its setter; currentDay comes before mindNote in the parameter
	 * list, unlike the field order.
	 */
	public LpFailNotes(long userId, long habitId, long checkInId,
			int currentDay, String mindNote, String habitName, int syncFlag,
			int sendFlag, long checkInTime) {
		this.setUserId(userId);
		this.setHabitId(habitId);
		this.setCheckInId(checkInId);
		this.setMindNote(mindNote);
		this.setCurrentDay(currentDay);
		this.setHabitName(habitName);
		this.setSyncFlag(syncFlag);
		this.setSendFlag(sendFlag);
		this.setCheckInTime(checkInTime);
	}

	/**
	 * Sets only the user and habit ids; the other fields keep Java defaults, 0 for numbers and
	 * null for strings.
	 */
	public LpFailNotes(long userId, long habitId) {
		this.userId = userId;
		this.habitId = habitId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getHabitId() {
		return habitId;
	}

	public void setHabitId(long habitId) {
		this.habitId = habitId;
	}

	public long getCheckInId() {
		return checkInId;
	}

	public void setCheckInId(long checkInId) {
		this.checkInId = checkInId;
	}

	public String getMindNote() {
		return mindNote;
	}

	public void setMindNote(String mindNote) {
		this.mindNote = mindNote;
	}

	public String getHabitName() {
		return habitName;
	}

	public void setHabitName(String habitName) {
		this.habitName = habitName;
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}

	public int getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}

	public long getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}

}
