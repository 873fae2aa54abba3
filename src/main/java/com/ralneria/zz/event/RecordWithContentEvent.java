/*
 * Holds a CheckIns reference set in the constructor; setCheckIns can replace it, and getCheckIns
 * returns whichever reference was stored last.
 */
package com.ralneria.zz.event;

import com.ralneria.zz.entity.checkin.CheckIns;

public class RecordWithContentEvent{
    private CheckIns mCheckIns;
    public RecordWithContentEvent(CheckIns checkIns) {
        mCheckIns = checkIns;
    }

    public CheckIns getCheckIns() {
        return mCheckIns;
    }

    public void setCheckIns(CheckIns checkIns) {
        this.mCheckIns = checkIns;
    }

}
