/*
 * Holds one liking user's small avatar and user id read from JSON. Missing keys give an empty
 * string and 0.
 */
package com.ralneria.zz.semsg.entity;

import org.json.JSONObject;

/**
 * 赞用户
 */
public class MindProp {
    private static final String KEY_AVATAR_SMALL = "avatar_small";
    private static final String KEY_USER_ID = "user_id";
    private String mAvatarSmall;
    private long mUserId;

    public MindProp(JSONObject jo){
        mAvatarSmall = jo.optString(KEY_AVATAR_SMALL);
        mUserId = jo.optLong(KEY_USER_ID);
    }

    public String getAvatarSmall() {
        return mAvatarSmall;
    }

    public long getUserId() {
        return mUserId;
    }
}
