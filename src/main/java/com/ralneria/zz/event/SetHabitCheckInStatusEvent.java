/*
 * Bundles a hold-count-plus flag, a check-in time, a habit id and a current-day flag, all fixed in
 * the constructor and read through getters only.
 */
package com.ralneria.zz.event;

public class SetHabitCheckInStatusEvent {
    private boolean mIsHoldCountPlus;
    private long mCheckInTime;
    private long mHabitId;
    private boolean mIsCurrentDay;

    /**
     * The booleans and longs alternate in this order, so passing two same-typed arguments swapped
     * still compiles.
     */
    public SetHabitCheckInStatusEvent(boolean isHoldCountPlus, long checkInTime, long habitId, boolean isCurrentDay) {
        mIsHoldCountPlus = isHoldCountPlus;
        mCheckInTime = checkInTime;
        mHabitId = habitId;
        mIsCurrentDay = isCurrentDay;
    }

    public boolean isHoldCountPlus() {
        return mIsHoldCountPlus;
    }

    public long getCheckInTime() {
        return mCheckInTime;
    }

    public long getHabitId() {
        return mHabitId;
    }

    public boolean isCurrentDay() {
        return mIsCurrentDay;
    }
}
