package com.ralneria.zz.event;

/**
 * Posted when a pact changes the habit list; with refresh true the habit page syncs from the server.
 */
public class ContractHabitEvent {
    private boolean mRefresh;

    public ContractHabitEvent(boolean refresh) {
        mRefresh = refresh;
    }

    public boolean isRefresh() {
        return mRefresh;
    }
}
