/*
 * Check-in record built from a JSON object, from an Android Parcel, or empty and then filled
 * through setters. The JSON constructor reads only the check-in id, time and check-in flag, so the
 * habit id, tag, clickable, today, privacy, hold count and name keep their defaults (0 or null)
 * until a setter fills them. writeToParcel and the Parcel constructor move all ten fields in one
 * fixed order, so they must change together. Yes/no states are kept as int flags rather than
 * booleans.
 */
package com.ralneria.zz.entity.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CheckIns implements Parcelable {

    private static final String KEY_ID = "id";

    private static final String KEY_CHECK_IN_ID = "check_in_id";
    //签到时间
    private static final String KEY_CHECK_IN_TIME = "check_in_time";
    //是否有签到记录
    private static final String KEY_IS_CHECK_IN = "is_check_in";
    //隐私
    private static final String KEY_PRIVACY = "privacy";

    //签到id
    private long mCheckInId;
    //签到时间
    private long mCheckInTime;
    //是否有签到记录
    private int mIsCheckIn;
    //是否可签到
    private int mIsClickable;

    private long mHabitId;

    private int mHabitTag;
    //是否是当天的签到
    private int mIsToday;
    //隐私
    private int mPrivacy;

    private int mHoldCount;

    private String mHabitName;

    /**
     * Both "check_in_id" and "id" feed mCheckInId, and "id" is read second, so it wins when both
     * are present: {check_in_id: 5, id: 7} gives 7. isNull is true for an absent key and for JSON
     * null, so in either case the field stays 0.
     */
    public CheckIns(JSONObject jo) {
        if (!jo.isNull(KEY_CHECK_IN_ID))
            mCheckInId = jo.optLong(KEY_CHECK_IN_ID);
        if (!jo.isNull(KEY_ID))
            mCheckInId = jo.optLong(KEY_ID);
        if (!jo.isNull(KEY_CHECK_IN_TIME))
            mCheckInTime = jo.optLong(KEY_CHECK_IN_TIME);
        if (!jo.isNull(KEY_IS_CHECK_IN))
            mIsCheckIn = jo.optInt(KEY_IS_CHECK_IN);
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, long, int, int, long, int, int, int,
     * int, String. Reordering one side without the other shifts every later value, for example
     * putting a habit id into an int flag.
     */
    protected CheckIns(Parcel in) {
        mCheckInId = in.readLong();
        mCheckInTime = in.readLong();
        mIsCheckIn = in.readInt();
        mIsClickable = in.readInt();
        mHabitId = in.readLong();
        mHabitTag = in.readInt();
        mIsToday = in.readInt();
        mPrivacy = in.readInt();
        mHoldCount = in.readInt();
        mHabitName = in.readString();
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor above.
     */
    public static final Creator<CheckIns> CREATOR = new Creator<CheckIns>() {
        @Override
        public CheckIns createFromParcel(Parcel in) {
            return new CheckIns(in);
        }

        @Override
        public CheckIns[] newArray(int size) {
            return new CheckIns[size];
        }
    };

    /**
     * Empty instance: every numeric field is 0 and mHabitName is null until the setters run.
     */
    public CheckIns() {

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCheckInId);
        dest.writeLong(mCheckInTime);
        dest.writeInt(mIsCheckIn);
        dest.writeInt(mIsClickable);
        dest.writeLong(mHabitId);
        dest.writeInt(mHabitTag);
        dest.writeInt(mIsToday);
        dest.writeInt(mPrivacy);
        dest.writeInt(mHoldCount);
        dest.writeString(mHabitName);
    }

    public long getCheckInId() {
        return mCheckInId;
    }

    public void setCheckInId(long mCheckInId) {
        this.mCheckInId = mCheckInId;
    }

    public long getCheckInTime() {
        return mCheckInTime;
    }

    public void setCheckInTime(long mCheckInTime) {
        this.mCheckInTime = mCheckInTime;
    }

    public int getIsCheckIn() {
        return mIsCheckIn;
    }

    public void setIsCheckIn(int mIsCheckIn) {
        this.mIsCheckIn = mIsCheckIn;
    }

    /**
     * Returns the raw int flag stored by setIsClickable or read from a parcel, not a boolean.
     */
    public int isClickable() {
        return mIsClickable;
    }

    public void setIsClickable(int mIsClickable) {
        this.mIsClickable = mIsClickable;
    }

    public long getHabitId() {
        return mHabitId;
    }

    public void setHabitId(long mHabitId) {
        this.mHabitId = mHabitId;
    }

    public int getHabitTag() {
        return mHabitTag;
    }

    public void setHabitTag(int mHabitTag) {
        this.mHabitTag = mHabitTag;
    }

    public int getIsToday() {
        return mIsToday;
    }

    public void setIsToday(int mIsToday) {
        this.mIsToday = mIsToday;
    }

    public int getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(int mPrivacy) {
        this.mPrivacy = mPrivacy;
    }

    public String getHabitName() {
        return mHabitName;
    }

    public int getHoldCount() {
        return mHoldCount;
    }

    public void setHabitName(String habitName) {
        mHabitName = habitName;
    }

    public void setHoldCount(int holdCount) {
        mHoldCount = holdCount;
    }

    @Override
    public String toString() {
        return "CheckIns{" +
                "mCheckInId=" + mCheckInId +
                ", mCheckInTime=" + mCheckInTime +
                ", mIsCheckIn=" + mIsCheckIn +
                ", mIsClickable=" + mIsClickable +
                ", mIsToday=" + mIsToday +
                ", mHoldCount=" + mHoldCount +
                ", mHabitName='" + mHabitName + '\'' +
                ", mHabitId=" + mHabitId +
                ", mHabitTag=" + mHabitTag +
                ", mPrivacy=" + mPrivacy +
                '}';
    }
}
