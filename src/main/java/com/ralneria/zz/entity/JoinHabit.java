/*
 * Represents a joined habit, built either from JSON with habit_id and habit_name keys or from the
 * tab-separated string that either toString writes. Both toString methods and fromString share one
 * seven-field order: id, name, logo URL, sequence, create time, members and mind count. The JSON
 * constructor reads neither the mind count, the banner URL nor the habit index. The string form
 * leaves out the banner URL and the habit index too, so these two are set only through their
 * setters.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class JoinHabit implements Serializable {
    private static final String KEY_ID = "habit_id";
    private static final String KEY_NAME = "habit_name";

    private String mBannerUrl;

    private static final String KEY_LOGO = "logo_url";
    private static final String KEY_SEQ = "sequence";
    private static final String KEY_MEMBERS = "members";
    private static final String KEY_CREATE_TIME = "create_time";
    protected static final String SEPRATOR = "\t\t";

    protected long mId;
    protected String mName;
    protected String mLogoUrl;
    protected long mMembers;
    protected long mSequence;
    protected long mCreateTime;
    private int mHabitIndex;

    private long mMindCount;
    
    @Override
    public String toString() {
        Object tokens[] = new Object[7];
        tokens[0] = mId;
        tokens[1] = mName;
        tokens[2] = mLogoUrl;
        tokens[3] = mSequence;
        tokens[4] = mCreateTime;
        tokens[5] = mMembers;
        tokens[6] = mMindCount;
        
        String result = TextUtils.join(SEPRATOR, tokens);
        
        return result;
    }
    
    /**
     * Produces the same seven-field format from its arguments and ignores this instance's fields,
     * so fromString reads the result the same way.
     */
    public String toString(long id, String name, String logoUrl, long sequence, long createTime, long members, long mindCount) {
        Object tokens[] = new Object[7];
        tokens[0] = id;
        tokens[1] = name;
        tokens[2] = logoUrl;
        tokens[3] = sequence;
        tokens[4] = createTime;
        tokens[5] = members;
        tokens[6] = mindCount;
        
        String result = TextUtils.join(SEPRATOR, tokens);
        
        return result;
    }
    
    /**
     * On a short or malformed string the caught exception keeps the fields parsed so far, and the
     * method never returns null. For example, 5, Run, x and abc separated by double tabs set id 5,
     * name Run and logo x, then fail on the sequence, leaving the sequence, create time, members
     * and mind count at 0.
     */
    public static JoinHabit fromString(String s) {
        JoinHabit jh = new JoinHabit();
        try {
            String tokens[] = TextUtils.split(s, SEPRATOR);
            jh.mId = Long.parseLong(tokens[0]);
            jh.mName = tokens[1];
            jh.mLogoUrl = tokens[2];
            jh.mSequence = Long.parseLong(tokens[3]);
            jh.mCreateTime = Long.parseLong(tokens[4]);
            jh.mMembers = Long.parseLong(tokens[5]);
            jh.mMindCount = Long.parseLong(tokens[6]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jh;
    }
    
    public JoinHabit() {
    }

    /**
     * All six keys are required and read in this order; the first missing or mistyped one ends
     * parsing and leaves it and the later fields at their defaults. The mind count stays 0 until
     * setMindCount is called.
     */
    public JoinHabit(JSONObject jo) {
        try {
            mId = jo.getLong(KEY_ID);
            mName = jo.getString(KEY_NAME);
            mLogoUrl = jo.getString(KEY_LOGO);
            mSequence = jo.getLong(KEY_SEQ);
            mMembers = jo.getLong(KEY_MEMBERS);
            mCreateTime = jo.getLong(KEY_CREATE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public long getId() {
        return mId;
    }
    
    public String getName() {
        return mName;
    }
    
    public long getMembers() {
        return mMembers;
    }
    
    public String getLogoUrl() {
        return mLogoUrl;
    }
    
    public long getCreateTime() {
        return mCreateTime;
    }
    
    public long getSequence() {
        return mSequence;
    }
    
    public void setId(long id) {
        mId = id;
    }
    
    public void setName(String name) {
        mName = name;
    }
    
    public void setMembers(long n) {
        mMembers = n;
    }

    public void setMindCount(long n) {
        mMindCount = n;
    }
    
    public long getMindCount() {
        return mMindCount;
    }
    
    public void setLogoUrl(String url) {
        mLogoUrl = url;
    }


    public int getHabitIndex() {
        return mHabitIndex;
    }


    public void setHabitIndex(int mHabitIndex) {
        this.mHabitIndex = mHabitIndex;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }
    
    public void setBannerUrl(String url) {
        mBannerUrl = url;
    }
}
