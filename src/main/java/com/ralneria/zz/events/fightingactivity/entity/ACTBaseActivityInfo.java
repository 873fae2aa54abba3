/*
 * Parses an activity's id, join value, home text and status from a JSON object and gives each
 * absent key a fixed default of 0 or the empty string. The values are then read and changed
 * through plain getters and setters.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import org.json.JSONObject;

public class ACTBaseActivityInfo {

    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_JOIN_ACTIVITY = "join_activity";
    private static final String KEY_ACTIVITY_HOME = "activity_home";
    private static final String KEY_ACTIVITY_STATUS = "activity_status";

    private int activityId;
    private int joinActivity;
    private String activityHome;
    private int activityStatus;

    public ACTBaseActivityInfo(JSONObject jo) {
        try {
            // Keys are read in the order id, join, home, status. A present value that cannot be
            // read as the wanted type throws, and the catch leaves every later field at its Java
            // default instead of the explicit one. For example, an activity_id of abc leaves
            // joinActivity 0, activityHome null rather than empty, and activityStatus 0.
            if (jo.has(KEY_ACTIVITY_ID)) {
                activityId = jo.getInt(KEY_ACTIVITY_ID);
            } else {
                activityId = 0;
            }
            if (jo.has(KEY_JOIN_ACTIVITY)) {
                joinActivity = jo.getInt(KEY_JOIN_ACTIVITY);
            } else {
                joinActivity = 0;
            }
            if (jo.has(KEY_ACTIVITY_HOME)) {
                activityHome = jo.getString(KEY_ACTIVITY_HOME);
            } else {
                activityHome = "";
            }
            if (jo.has(KEY_ACTIVITY_STATUS)){
                activityStatus = jo.getInt(KEY_ACTIVITY_STATUS);
            } else {
                activityStatus = 0 ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getActivityHome() {
        return activityHome;
    }

    public void setActivityHome(String activityHome) {
        this.activityHome = activityHome;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getJoinActivity() {
        return joinActivity;
    }

    public void setJoinActivity(int joinActivity) {
        this.joinActivity = joinActivity;
    }
}
