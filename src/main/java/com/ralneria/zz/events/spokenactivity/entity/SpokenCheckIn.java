/*
 * Parses a check-in record: its time and a nested mind_note object, which the inner CheckInNote
 * turns into an id, a text and two picture strings.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import org.json.JSONObject;

public class SpokenCheckIn {
	
	private static final String KEY_CHECK_IN_TIME = "check_in_time";
	private static final String KEY_MIND_NOTE = "mind_note";
	private static final String KEY_HABIT_ID = "habit_id";
	private static final String KEY_ID = "id";
	private static final String KEY_USER_ID = "user_id";
	
	private long checkInTime;
	private CheckInNote note;
	private long habitId;
	private long id;
	
	/**
	 * A null object leaves the time 0 and the note null. Any non-null object always gets a note,
	 * because a missing mind_note passes null to CheckInNote, which then keeps its defaults.
	 */
	public SpokenCheckIn(JSONObject jo) {
		if (jo != null) {
			checkInTime = jo.optLong(KEY_CHECK_IN_TIME);
			note = new CheckInNote(jo.optJSONObject(KEY_MIND_NOTE));
		}
	}

	public long getCheckInTime() {
		return checkInTime;
	}

	public CheckInNote getNote() {
		return note;
	}

	/**
	 * Declared as an inner class, so each instance is tied to an enclosing SpokenCheckIn and is
	 * created by its constructor.
	 */
	public class CheckInNote {
		
		private static final String KEY_CHECK_IN_ID = "check_in_id";
		private static final String KEY_MIND_NOTE = "mind_note";
		private static final String KEY_PIC_BIG = "mind_pic_big";
		private static final String KEY_PIC_SMALL = "mind_pic_small";
		
		private long checkInId;
		private String mindNote;
		private String picBig;
		private String picSmall;
		
		public CheckInNote(JSONObject jo) {
			if (jo != null) {
				checkInId = jo.optLong(KEY_CHECK_IN_ID);
				mindNote = jo.optString(KEY_MIND_NOTE);
				picBig = jo.optString(KEY_PIC_BIG);
				picSmall = jo.optString(KEY_PIC_SMALL);
			}
		}
		
		public long getCheckInId() {
			return checkInId;
		}
		
		public String getMindNote() {
			return mindNote;
		}
		
		public String getPicBig() {
			return picBig;
		}
		
		public String getPicSmall() {
			return picSmall;
		}
	}
}
