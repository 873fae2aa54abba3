/*
 * Bundles the result of an apply request: a flag, an info text, one ACTActivity, a list of
 * ACTUniversity entries and an ACTUser. Each part is set and read through plain accessors, with no
 * parsing of its own.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import java.util.List;

public class ACTApplyInfo {
    private boolean mFlag;
    private String mInfo;
    /**
     * Holds one ACTActivity, not a list; getmActivity and setmActivity read and write it.
     */
    private ACTActivity mActivityList;
    private List<ACTUniversity> mUniversityList;
    private ACTUser mActUser;

    public boolean ismFlag() {
        return mFlag;
    }

    public void setmFlag(boolean mFlag) {
        this.mFlag = mFlag;
    }

    public String ismInfo() {
        return mInfo;
    }

    public void setmInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    public ACTActivity getmActivity() {
        return mActivityList;
    }

    public void setmActivity(ACTActivity mActivityList) {
        this.mActivityList = mActivityList;
    }

    public List<ACTUniversity> getmUniversityList() {
        return mUniversityList;
    }

    public void setmUniversityList(List<ACTUniversity> mUniversityList) {
        this.mUniversityList = mUniversityList;
    }

    public ACTUser getmActUser() {
        return mActUser;
    }

    public void setmActUser(ACTUser mActUser) {
        this.mActUser = mActUser;
    }

}
