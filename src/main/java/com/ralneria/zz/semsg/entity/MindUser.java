/*
 * Holds a user's small avatar, id and nickname read from JSON. Missing keys give empty strings and
 * 0, and no field can change after construction.
 */
package com.ralneria.zz.semsg.entity;

import org.json.JSONObject;

/**
 * 涂鸦用户
 */
public class MindUser {
    private static final String KEY_AVATAR_SMALL = "avatar_small";
    private static final String KEY_ID = "id";
    private static final String KEY_NICKNAME = "nickname";
    private String mAvatarSmall;
    private long mId;
    private String mNickName;

    public MindUser(JSONObject jo){
        mAvatarSmall = jo.optString(KEY_AVATAR_SMALL);
        mId = jo.optLong(KEY_ID);
        mNickName = jo.optString(KEY_NICKNAME);
    }

    public String getAvatarSmall() {
        return mAvatarSmall;
    }

    public long getId() {
        return mId;
    }

    public String getNickName() {
        return mNickName;
    }
}
