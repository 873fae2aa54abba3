/*
 * Parses a reading-activity user record from JSON. Each key is read only when it is present and
 * not JSON null, so absent keys keep the field defaults. A null object yields an instance with
 * every default. Only isPublish has a setter; the other fields cannot be changed after
 * construction.
 */
package com.ralneria.zz.events.readactivity.entity;

import org.json.JSONObject;

public class ReadUser {
    private static final String KEY_ACTIVITY_DAYS = "activity_days";
    private static final String KEY_IS_PUBLISH = "is_publish";
    private static final String KEY_KEEP_TIMES = "keep_times";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_AVATAR_SMALL = "avatar_small";
    private static final String KEY_NICK_NAME = "nickname";
    private static final String KEY_INVITE_NUM = "invite_num";
    private static final String KEY_INVITE_PRICE = "invite_price";
    private static final String KEY_STATUS = "status";
    /**
     * -1 marks that no publish flag came from the JSON, kept apart from any value the JSON
     * supplies, such as 0.
     */
    private int isPublish = -1; //默认没有数据
    private String activityDays;
    private String keepTimes;
    private String userName;
    private String mAvatarSmall;
    private int status;

    private String mNickName;
    private int mInviteNum;
    private double mInvitePrice;

    public ReadUser(JSONObject jo) {
        if (jo != null) {
            // isNull is true for a missing key or an explicit null, so {"is_publish": null} keeps
            // -1 while {"is_publish": 0} sets 0.
            if (!jo.isNull(KEY_IS_PUBLISH)) {
                isPublish = jo.optInt(KEY_IS_PUBLISH);
            }
            if (!jo.isNull(KEY_STATUS)) {
                status = jo.optInt(KEY_STATUS);
            }
            // Strings are read with optString, so a numeric value such as 7 is stored as "7".
            if (!jo.isNull(KEY_ACTIVITY_DAYS)) {
                activityDays = jo.optString(KEY_ACTIVITY_DAYS);
            }
            if (!jo.isNull(KEY_KEEP_TIMES)) {
                keepTimes = jo.optString(KEY_KEEP_TIMES);
            }
            if (!jo.isNull(KEY_USER_NAME)) {
                userName = jo.optString(KEY_USER_NAME);
            }
            if (!jo.isNull(KEY_AVATAR_SMALL)) {
                mAvatarSmall = jo.optString(KEY_AVATAR_SMALL);
            }

            if (!jo.isNull(KEY_NICK_NAME)) {
                mNickName = jo.optString(KEY_NICK_NAME);
            }

            // A non-numeric invite_num gives 0 through optInt.
            if (!jo.isNull(KEY_INVITE_NUM)) {
                mInviteNum = jo.optInt(KEY_INVITE_NUM);
            }

            // optDouble returns NaN for a value that cannot be read as a number, e.g. "abc", so
            // the price can be NaN rather than 0.
            if (!jo.isNull(KEY_INVITE_PRICE)) {
                mInvitePrice = jo.optDouble(KEY_INVITE_PRICE);
            }

        }
    }

    public int getIsPublish() {
        return isPublish;
    }

    public int getStatus() {
        return status;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public String getActivityDays() {
        return activityDays;
    }

    public String getKeepTimes() {
        return keepTimes;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarSmall() {
        return mAvatarSmall;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getInviteNum() {
        return mInviteNum;
    }

    public double getInvitePrice() {
        return mInvitePrice;
    }
}
