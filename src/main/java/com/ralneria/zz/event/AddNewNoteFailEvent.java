/*
 * Carries a habit id and the number of failed notes as a plain value object whose two fields can
 * also be replaced through setters after construction.
 */
package com.ralneria.zz.event;

public class AddNewNoteFailEvent {
    private long mHabitId;
    private int mFailNotesSize;

    public AddNewNoteFailEvent(long habitId, int failNotesSize) {
        mHabitId = habitId;
        mFailNotesSize = failNotesSize;
    }

    public long getHabitId() {
        return mHabitId;
    }

    public void setHabitId(long habitId) {
        this.mHabitId = habitId;
    }

    public int getFailNotesSize() {
        return mFailNotesSize;
    }

    public void setFailNotesSize(int mFailNotesSize) {
        this.mFailNotesSize = mFailNotesSize;
    }
}
