/*
 * Carries a check-in id; the field is public, so callers can change it directly as well as read it
 * through the getter.
 */
package com.ralneria.zz.event;

public class RePostNoteSuccEvent {
    public long mCheckInId;

    public RePostNoteSuccEvent(long checkInId) {
        this.mCheckInId = checkInId;
    }

    public long getCheckInId() {
        return mCheckInId;
    }

}
