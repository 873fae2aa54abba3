/*
 * Reads a check-in record from JSON: its time and a nested note object holding the note text, its
 * check-in id and two picture URLs. The outer constructor builds the inner CheckInNote from the
 * "mind_note" object, so a note exists whenever the outer JSON is non-null.
 */
package com.ralneria.zz.events.readactivity.entity;

import org.json.JSONObject;

public class ReadCheckIn {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_HABIT_ID = "habit_id";
    private static final String KEY_CHECK_IN_TIME = "check_in_time";
    private static final String KEY_MIND_NOTE = "mind_note";

    private long id;
    private long habitId;
    private long checkInTime;
    private CheckInNote note;

    /**
     * Only the check-in time and the note are filled here; id and habitId keep their zero default.
     * A null json leaves note null.
     */
    public ReadCheckIn(JSONObject json) {
        if (json != null) {
            checkInTime = json.optLong(KEY_CHECK_IN_TIME);
            // optJSONObject returns null when the key is absent or not an object; CheckInNote then
            // keeps default fields, so getNote is non-null but its strings are null.
            note = new CheckInNote(json.optJSONObject(KEY_MIND_NOTE));
        }
    }

    public long getCheckInTime() {
        return checkInTime;
    }

    public CheckInNote getNote() {
        return note;
    }

    /**
     * A non-static inner class, so creating one outside this file needs an enclosing ReadCheckIn
     * instance.
     */
    public class CheckInNote {
        private static final String KEY_MIND_NOTE = "mind_note";
        private static final String KEY_CHECK_IN_ID = "check_in_id";
        private static final String KEY_PIC_SMALL = "mind_pic_small";
        private static final String KEY_PIC_BIG = "mind_pic_big";

        private long checkInId;
        private String mindNote;
        private String picBig;
        private String picSmall;

        public CheckInNote(JSONObject json) {
            if (json != null) {
                checkInId = json.optLong(KEY_CHECK_IN_ID);
                mindNote = json.optString(KEY_MIND_NOTE);
                picBig = json.optString(KEY_PIC_BIG);
                picSmall = json.optString(KEY_PIC_SMALL);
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
