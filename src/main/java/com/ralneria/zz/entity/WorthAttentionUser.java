/*
 * Extends the user profile with an optional habit summary parsed from a "habit" JSON object, and
 * that summary holds a list of mind notes. The inner classes are non-static, so they reach the
 * outer key constants and need an enclosing instance. toString adds the habit after fifteen user
 * fields. fromString reads back only those fifteen, so a restored user has a null habit and
 * register time 0.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 值得关注的人类
 * 
 */
public class WorthAttentionUser extends ZZUser implements Comparator<Object> {

    private static final String KEY_CHECK_IN_TIMES = "check_in_times";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
    private static final String SERIALIZE_SEPERATOR = "\t\t";

    private WorthAttentionUserHabit mHabit;

    public WorthAttentionUser() {
        super();
    }

    /**
     * The ZZUser constructor fills the user fields first. Without a "habit" key mHabit stays null.
     * If the value is not an object the error is logged and mHabit also stays null, but a habit
     * object with bad fields still yields a partly filled habit.
     */
    public WorthAttentionUser(JSONObject jo) {
        super(jo);
        if (jo.has("habit"))
            try {
                JSONObject habitObject = jo.getJSONObject("habit");
                mHabit = new WorthAttentionUserHabit(habitObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * These static getters expose the JSON key names used by the inner parsers.
     */
    public static String getKeyCheckInTimes() {
        return KEY_CHECK_IN_TIMES;
    }

    public static String getKeyId() {
        return KEY_ID;
    }

    public static String getKeyName() {
        return KEY_NAME;
    }

    public static String getKeyAddTime() {
        return KEY_ADD_TIME;
    }

    public static String getKeyMindNote() {
        return KEY_MIND_NOTE;
    }

    public static String getKeyMindPicSmall() {
        return KEY_MIND_PIC_SMALL;
    }

    public WorthAttentionUserHabit getmHabit() {
        return mHabit;
    }

    public void setmHabit(WorthAttentionUserHabit mHabit) {
        this.mHabit = mHabit;
    }

    public class WorthAttentionUserHabit {

        private int mCheckInTimes;
        private long mId;
        private String mName;
        private List<WorthMindNote> mWorthMindNotes;

        /**
         * Fields are read in order, and the first missing or wrong-typed key stops parsing while
         * the earlier values are kept. When "mind_notes" is absent the list stays null, not empty,
         * so callers must check before iterating.
         */
        public WorthAttentionUserHabit(JSONObject jo) {
            try {
                this.mCheckInTimes = jo.getInt(KEY_CHECK_IN_TIMES);
                mId = jo.getLong(KEY_ID);
                mName = jo.getString(KEY_NAME);
                if (jo.has("mind_notes")) {
                    JSONArray array = jo.getJSONArray("mind_notes");
                    mWorthMindNotes = new ArrayList<WorthAttentionUser.WorthMindNote>();
                    for (int i = 0; i < array.length(); i++) {
                        mWorthMindNotes.add(new WorthMindNote(array.getJSONObject(i)));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getmCheckInTimes() {
            return mCheckInTimes;
        }

        public long getmId() {
            return mId;
        }

        public String getmName() {
            return mName;
        }

        public List<WorthMindNote> getmWorthMindNotes() {
            return mWorthMindNotes;
        }

        @Override
        public String toString() {
            // The note list is printed through List.toString as a bracketed, comma-separated list,
            // and each note is itself joined with two tabs, so this text nests separators inside
            // its last value.
            return TextUtils.join(SERIALIZE_SEPERATOR, new Object[] {
                    mCheckInTimes, mId, mName, mWorthMindNotes
            });
        }

    }

    public class WorthMindNote {
        private long mAddTime;
        private String mMindNote;
        private String mMindPicSmall;

        /**
         * A missing key stops parsing at that field. The note is still created with the earlier
         * values, and the rest stay 0 or null.
         */
        public WorthMindNote(JSONObject jo) {
            try {
                mAddTime = jo.getLong(KEY_ADD_TIME);
                mMindNote = jo.getString(KEY_MIND_NOTE);
                mMindPicSmall = jo.getString(KEY_MIND_PIC_SMALL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public long getmAddTime() {
            return mAddTime;
        }

        public String getmMindNote() {
            return mMindNote;
        }

        public String getmMindPicSmall() {
            return mMindPicSmall;
        }

        @Override
        public String toString() {
            return TextUtils.join(SERIALIZE_SEPERATOR, new Object[] {
                    mAddTime, mMindNote, mMindPicSmall
            });
        }

    }

    /**
     * Returns 0 for every pair, so all entries compare equal and a stable sort such as
     * Collections.sort leaves their order unchanged.
     */
    @Override
    public int compare(Object entry, Object another) {
        return 0;
    }

    @Override
    public String toString() {
        // The first fifteen values match ZZUser.toString's order. The habit's string then takes
        // position 15, where ZZUser writes the register time.
        return TextUtils.join(SERIALIZE_SEPERATOR, new Object[] {
                mId, mAccount, mNickName, mGender, mSignature, mBirthday, mAvatarBig,
                mAvatarSmall, mExposeDiary, mAccountType, mRelationWithMe, mFansCount, mFriendsCount,
                mCheckinTimes, mType, mHabit
        });
    }

    /**
     * Null or empty input returns a blank user whose mIsValid is false. Parsing stops at the first
     * bad or missing part and keeps the earlier values. Example: a twelve-part string sets
     * mIsValid true and the fans count, then fails at strs[12], leaving the friends count 0.
     */
    public static WorthAttentionUser fromString(String str) {
        WorthAttentionUser aUser = new WorthAttentionUser();
        try {
            if (!TextUtils.isEmpty(str)) {
                String[] strs = TextUtils.split(str, SERIALIZE_SEPERATOR);
                aUser.mId = Long.parseLong(strs[0]);
                aUser.mAccount = strs[1];
                aUser.mNickName = strs[2];
                aUser.mGender = Integer.parseInt(strs[3]);
                aUser.mSignature = strs[4];
                aUser.mBirthday = Long.parseLong(strs[5]);
                aUser.mAvatarBig = strs[6];
                aUser.mAvatarSmall = strs[7];
                aUser.mExposeDiary = Integer.parseInt(strs[8]);
                aUser.mAccountType = Integer.parseInt(strs[9]);
                aUser.mRelationWithMe = Integer.parseInt(strs[10]);
                aUser.mIsValid = true;
                aUser.mFansCount = Integer.parseInt(strs[11]);
                aUser.mFriendsCount = Integer.parseInt(strs[12]);
                aUser.mCheckinTimes = Integer.parseInt(strs[13]);
                aUser.mType = Integer.parseInt(strs[14]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aUser;
    }

}
