/*
 * Wraps a single privacy int, read through getPrivacy and replaceable through setPrivacy.
 */
package com.ralneria.zz.event;

public class ChangeHabitPrivateEvent {
    private int mPrivacy;

    public ChangeHabitPrivateEvent(int privacy) {
        mPrivacy = privacy;
    }

    public int getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(int mPrivacy) {
        this.mPrivacy = mPrivacy;
    }
}
