/*
 * A user's participation record in an activity, parsed once from JSON with the opt* readers.
 * Missing numbers become 0 and a missing province name becomes an empty string. Most fields have
 * setters, but activityDays and keepTimes are read-only after construction.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import org.json.JSONObject;

public class AuctionUser {
    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_JOINING_TIME = "joining_time";
    private static final String KEY_PROVINCE_ID = "province_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_IS_PUBLISH = "is_publish";
    private static final String KEY_PROVINCE_NAME = "province_name";
    private static final String KEY_ACTIVITY_DAYS = "activity_days"; // 参与活动天数
    private static final String KEY_KEEP_TIMES = "keep_times";
    private int activityId;
    /**
     * Stored as the long given by joining_time, with no unit conversion.
     */
    private long joiningTime;
    private int provinceId;
    private long userId;
    /**
     * Kept as the raw integer from is_publish; nothing here maps it to a boolean.
     */
    private int isPublish;
    private String provinceName;
    /**
     * Read from activity_days. A value of 0 also stands for a missing key, since optInt cannot
     * tell the two apart.
     */
    private int activityDays;
    private int keepTimes;

    /**
     * Catches nothing, so a null jo throws a NullPointerException on the first read.
     */
    public AuctionUser(JSONObject jo) {
        this.activityId = jo.optInt(KEY_ACTIVITY_ID);
        this.joiningTime = jo.optLong(KEY_JOINING_TIME);
        this.provinceId = jo.optInt(KEY_PROVINCE_ID);
        this.userId = jo.optLong(KEY_USER_ID);
        this.isPublish = jo.optInt(KEY_IS_PUBLISH);
        this.provinceName = jo.optString(KEY_PROVINCE_NAME);
        this.activityDays = jo.optInt(KEY_ACTIVITY_DAYS);
        this.keepTimes = jo.optInt(KEY_KEEP_TIMES);
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public long getJoiningTime() {
        return joiningTime;
    }

    public void setJoiningTime(long joiningTime) {
        this.joiningTime = joiningTime;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getActivityDays() {
        return activityDays;
    }

    public int getKeepTimes() {
        return keepTimes;
    }
}
