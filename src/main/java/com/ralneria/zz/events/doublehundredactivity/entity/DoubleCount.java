/*
 * Holds a note's like, comment and share totals plus its share title and small picture, read once
 * from a JSON object and exposed through getters.
 */
package com.ralneria.zz.events.doublehundredactivity.entity;

import org.json.JSONObject;

public class DoubleCount {
    private static final String KEY_PROP_COUNT = "prop_count";
    private static final String KEY_COMMENT_COUNT = "comment_count";
    private static final String KEY_SHARE_COUNT = "share_count";
    private static final String KEY_IS_PROP = "is_prop";
    private static final String KEY_PERIODS = "periods";
    private static final String KEY_SHARE_TITLE = "share_title";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";

    private int mPropCount;
    private int mCommentCount;
    private int mShareCount;
    private int mIsProp;
    private int mPeriods;
    private String mShareTitle;
    private String mMindPicSmall;


    public DoubleCount(JSONObject jo) {
        // Keys are read in order, and each get throws on a missing or mistyped value. The first
        // failure is printed and skips every later key, leaving ints at 0 and strings null.
        try {
            mPropCount = jo.getInt(KEY_PROP_COUNT);
            mCommentCount = jo.getInt(KEY_COMMENT_COUNT);
            mShareCount = jo.getInt(KEY_SHARE_COUNT);
            // is_prop is kept as the raw int from the server, not converted to a boolean.
            mIsProp = jo.getInt(KEY_IS_PROP);
            mPeriods = jo.getInt(KEY_PERIODS);
            mShareTitle = jo.getString(KEY_SHARE_TITLE);
            mMindPicSmall = jo.getString(KEY_MIND_PIC_SMALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPropCount() {
        return mPropCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public int getShareCount() {
        return mShareCount;
    }

    public int getIsProp() {
        return mIsProp;
    }

    public int getPeriods() {
        return mPeriods;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public String getMindPicSmall() {
        return mMindPicSmall;
    }
}
