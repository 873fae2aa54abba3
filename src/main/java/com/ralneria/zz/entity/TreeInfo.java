/*
 * Parses a tree record from a JSON object and joins its values into one string with two tabs
 * between them. A live tree (isDead 0) reads a start time and a grow day count, while a dead tree
 * reads only last_day_time, so each instance holds one of the two sets and the other stays at its
 * defaults. The status is read for both kinds and defaults to 1.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class TreeInfo {

    protected static final String SEPRATOR = "\t\t";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_TREE_ADRESS = "tree_address";
    private static final String KEY_GROW_DAY = "grow_day";
    private static final String KEY_NOTE = "note";
    private static final String KEY_ISDEAD = "isDead";
    private static final String KEY_LAST_DAY_TIME = "last_day_time";
    private static final String KEY_HABIT_STATUS = "status";

    protected int mIsDead; // 0 不死树 1：死树
    protected long mStartTime; // 开始时间
    protected int mGrowDay;
    protected String mNote; // 成长树的一句话
    protected String mTreeAddress; // 树
    protected int mLastDayTime = 0;
    private int mStatus = 1; // 0:过去习惯 1:正在习惯

    /**
     * Leaves every field at its default so subclasses can fill them directly.
     */
    protected TreeInfo() {
    }

    public TreeInfo(JSONObject jo) {
        try {
            mIsDead = jo.getInt(KEY_ISDEAD);
            mTreeAddress = jo.getString(KEY_TREE_ADRESS);
            mNote = jo.getString(KEY_NOTE);
            // Only live trees carry start_time and grow_day. For a dead tree mStartTime stays 0
            // and mGrowDay stays 0.
            if (mIsDead == 0) {
                mStartTime = jo.getLong(KEY_START_TIME);
                if (!jo.isNull(KEY_GROW_DAY)) {
                    mGrowDay = jo.getInt(KEY_GROW_DAY);
                } else {
                    // isNull is also true when the key is absent, so both a JSON null and a
                    // missing grow_day give -1, which is kept apart from a real count of 0.
                    mGrowDay = -1;
                }
            } else {
                mLastDayTime = jo.getInt(KEY_LAST_DAY_TIME);
            }
            // A status that fails to parse is caught here, so the fields already read are kept and
            // mStatus stays 1. A null or missing status also gives 1.
            if (!jo.isNull(KEY_HABIT_STATUS)) {
                try {
                    mStatus = jo.getInt(KEY_HABIT_STATUS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mStatus = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Writes the order isDead, start time, address, note, grow day, last day time, status. A
        // null address or note appears as the text "null".
        return TextUtils.join(SEPRATOR, new Object[]{mIsDead,
                mStartTime, mTreeAddress, mNote, mGrowDay, mLastDayTime, mStatus});
    }

    public boolean getIsDead() {
        return mIsDead != 0;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getNote() {
        // Never returns null, so callers can display the result directly.
        return mNote == null ? "" : mNote;
    }

    public String getTreeAddress() {
        return mTreeAddress;
    }

    public int getGrowDay() {
        return mGrowDay;
    }

    public int getLastDayTime() {
        return mLastDayTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

}
