/*
 * Parses a challenge participant from JSON: join flag, status, total and consecutive day counts
 * kept as strings, identifier, avatar, nickname, invite count and invite price. Only the join flag
 * can change after construction, through setIsPublish.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import org.json.JSONObject;

public class SpokenUser {
    private static final String KEY_IS_PUBLISH = "is_publish";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ACTIVITY_DAYS = "activity_days";
    private static final String KEY_KEEP_TIMES = "keep_times";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_NICK_NAME = "nickname";
    private static final String KEY_AVATAR_SMALL = "avatar_small";
    private static final String KEY_INVITE_NUM = "invite_num";
    private static final String KEY_INVITE_PRICE = "invite_price";
    /**
     * 状态(是否参加挑战)，默认 -1
     */
    private int isPublish = -1;
    /**
     * 用户状态
     */
    private int status;
    /**
     * 累计天数
     */
    private String activityDays;
    /**
     * 连续天数
     */
    private String keepTimes;
    /**
     * 用户唯一标示
     */
    private String userName;

    private String mAvatarSmall;
    private String mNickName;
    private int mInviteNum;
    private double mInvitePrice;

    /**
     * A null jo leaves every field at its default: -1 for isPublish, 0 for the other numbers and
     * null for the strings.
     */
    public SpokenUser(JSONObject jo) {
        if (jo != null) {
            // isNull is true for both a missing key and a JSON null, so either case keeps the
            // default; {"is_publish":null} stays -1 while {"is_publish":0} sets 0. The same guard
            // keeps optString from storing the text "null" for a JSON null.
            if (!jo.isNull(KEY_IS_PUBLISH)) {
                this.isPublish = jo.optInt(KEY_IS_PUBLISH);
            }
            if (!jo.isNull(KEY_STATUS)) {
                this.status = jo.optInt(KEY_STATUS);
            }
            if (!jo.isNull(KEY_ACTIVITY_DAYS)) {
                this.activityDays = jo.optString(KEY_ACTIVITY_DAYS);
            }
            if (!jo.isNull(KEY_KEEP_TIMES)) {
                this.keepTimes = jo.optString(KEY_KEEP_TIMES);
            }
            if (!jo.isNull(KEY_USER_NAME)) {
                this.userName = jo.optString(KEY_USER_NAME);
            }
            if (!jo.isNull(KEY_AVATAR_SMALL)) {
                this.mAvatarSmall = jo.optString(KEY_AVATAR_SMALL);
            }
            if (!jo.isNull(KEY_NICK_NAME)) {
                this.mNickName = jo.optString(KEY_NICK_NAME);
            }
            if (!jo.isNull(KEY_INVITE_NUM)) {
                this.mInviteNum = jo.optInt(KEY_INVITE_NUM);
            }
            if (!jo.isNull(KEY_INVITE_PRICE)) {
                // A present value that is not numeric, such as "abc", yields NaN rather than 0.
                this.mInvitePrice = jo.optDouble(KEY_INVITE_PRICE);
            }
        }
    }

    /**
     * Returns -1 when the JSON had no usable is_publish value.
     */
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
