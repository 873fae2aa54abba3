/*
 * Carries a MindNote, a hold-count-plus flag and a check-in time, all fixed in the constructor.
 * The note reference is stored as passed, so later changes to that note object are seen through
 * getMindNote.
 */
package com.ralneria.zz.event;

import com.ralneria.zz.entity.mindnote.MindNote;

public class CheckInSuccEvent {
    private MindNote mMindNote;
    private boolean mIsHoldCountPlus;
    private long mCheckInTime;

    public CheckInSuccEvent(MindNote mindNote, boolean isHoldCountPlus, long checkInTime) {
        mMindNote = mindNote;
        mIsHoldCountPlus = isHoldCountPlus;
        mCheckInTime = checkInTime;
    }

    public MindNote getMindNote() {
        return mMindNote;
    }

    public boolean isHoldCountPlus() {
        return mIsHoldCountPlus;
    }

    public long getCheckInTime() {
        return mCheckInTime;
    }
}
