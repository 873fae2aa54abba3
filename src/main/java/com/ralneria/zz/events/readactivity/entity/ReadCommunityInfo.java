/*
 * Pairs one ReadActivity with one ReadUser; both start null and are filled only through the
 * setters.
 */
package com.ralneria.zz.events.readactivity.entity;

public class ReadCommunityInfo {
    private ReadActivity readActivity;
    private ReadUser readUser;

    public ReadActivity getReadActivity() {
        return readActivity;
    }

    public void setReadActivity(ReadActivity readActivity) {
        this.readActivity = readActivity;
    }

    public ReadUser getReadUser() {
        return readUser;
    }

    public void setReadUser(ReadUser readUser) {
        this.readUser = readUser;
    }
}
