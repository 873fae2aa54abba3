/*
 * Builds a read-only summary of one habit from a JSON object. The summary holds the id, name,
 * check-in count, status, joining and hang-up times, and the habit's mind notes, each parsed by
 * MindNote from the mind_notes array. All parsing happens in the constructor, and afterwards only
 * the status and the hang-up time can change, through their setters.
 */
package com.ralneria.zz.entity;

import com.ralneria.zz.entity.mindnote.MindNote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HabitPreview {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_MIND_NOTES = "mind_notes";
    private static final String KEY_CHECKIN_TIMES = "check_in_times";
    private static final String KEY_HABIT_STATUS = "status";
    private static final String KEY_JOINING_TIME = "joining_time";
    private static final String KEY_HANGUP_TIME = "hang_up_time";
    
    private long mId;
    private String mName;
    private int mCheckInTimes;
    private int mStatus;
    protected long mJoiningTime;
    protected long mHangUpTime;
    
    private List<MindNote> mNotes;
    
    /**
     * One outer catch covers every read. A missing or mistyped id, name or check_in_times stops
     * parsing there, so the later fields keep Java defaults and mNotes stays null.
     */
    public HabitPreview(JSONObject jo) {
        try {
            mId = jo.getLong(KEY_ID);
            mName = jo.getString(KEY_NAME);
            mCheckInTimes = jo.getInt(KEY_CHECKIN_TIMES);
            // isNull is true for an absent key as well as for JSON null, so either case gives
            // status 1. A present value that is not a number is caught by the inner try, which
            // leaves status 0 and lets parsing go on.
            if (!jo.isNull(KEY_HABIT_STATUS)) {
                try {
                    mStatus = jo.getInt(KEY_HABIT_STATUS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	mStatus = 1;
            }
            if (jo.has(KEY_JOINING_TIME))
            	mJoiningTime = jo.getLong(KEY_JOINING_TIME);
            
            if (jo.has(KEY_HANGUP_TIME))
            	mHangUpTime = jo.getLong(KEY_HANGUP_TIME);
            else
            	mHangUpTime = System.currentTimeMillis() / 1000l;
            
            // The list is created before the array is read, so a missing mind_notes leaves an
            // empty list rather than null.
            mNotes = new ArrayList<MindNote>();
            JSONArray ja = jo.getJSONArray(KEY_MIND_NOTES);
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                MindNote note = new MindNote(ja.getJSONObject(i));
                mNotes.add(note);
            }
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
    
    public int getCheckinTimes() {
        return mCheckInTimes;
    }
    
    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public List<MindNote> getNotes() {
        return mNotes;
    }
    
    public int getStatus() {
    	return mStatus;
    }
    
    public void setStatus(int s) {
    	mStatus = s;
    }
    
    public long getJoningTime() {
    	return mJoiningTime;
    }
    
    public long getHangupTime() {
    	return mHangUpTime;
    }
    
    public void setHangupTime(long time) {
    	mHangUpTime = time;
    }
}
