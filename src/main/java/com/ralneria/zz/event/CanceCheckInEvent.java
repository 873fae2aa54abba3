/*
 * Pairs a hold count with a check-in time, both fixed in the constructor and exposed through
 * getters only.
 */
package com.ralneria.zz.event;

public class CanceCheckInEvent {
    private int mHoldCount;
    private long mCheckInTime;

    public CanceCheckInEvent(int holdCount, long checkInTime) {
        mHoldCount = holdCount;
        mCheckInTime = checkInTime;
    }

    public int getHoldCount() {
        return mHoldCount;
    }

    public long getCheckInTime() {
        return mCheckInTime;
    }
}
