/*
 * Plain mutable holder that pairs a hold count with a MindNote; the constructor sets both fields,
 * each has a getter and a setter, and neither value is checked.
 */
package com.ralneria.zz.entity.checkin;

import com.ralneria.zz.entity.mindnote.MindNote;

public class CheckInMindFeed {

    private int mHoldCount;
    private MindNote mMindNote;

    public CheckInMindFeed(int holdCount, MindNote mindNote) {
        mHoldCount = holdCount;
        mMindNote = mindNote;
    }

    public int getHoldCount() {
        return mHoldCount;
    }

    public void setHoldCount(int holdCount) {
        mHoldCount = holdCount;
    }

    public MindNote getMindNote() {
        return mMindNote;
    }

    public void setMindNote(MindNote mindNote) {
        mMindNote = mindNote;
    }
}
