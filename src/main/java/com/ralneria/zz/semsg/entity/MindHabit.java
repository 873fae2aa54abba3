/*
 * Reads a habit's name and id from JSON. A missing name becomes an empty string and a missing id
 * becomes 0.
 */
package com.ralneria.zz.semsg.entity;

import org.json.JSONObject;

/**
 * 涂鸦习惯
 */
public class MindHabit {
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";
    private String mName;
    private long mId;

    public MindHabit(JSONObject jo){
        mName = jo.optString(KEY_NAME);
        mId = jo.optLong(KEY_ID);
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }


}
