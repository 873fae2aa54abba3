/*
 * Holds one boolean, fixed at construction and read back through isPull.
 */
package com.ralneria.zz.event;

public class ControlIfCanPullEvent {
    private boolean mIsPull;

    public ControlIfCanPullEvent(boolean isPull) {
        mIsPull = isPull;
    }


    public boolean isPull() {
        return mIsPull;
    }
}
