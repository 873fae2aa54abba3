/*
 * Carries one check-in's sync flag, check-in id, time, habit id, note and image path between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor define one
 * fixed field order: an int, then checkInId, checkInTime and habitId as longs, then note and
 * imgPath as strings. The constructor must read in exactly the order that writeToParcel writes, so
 * adding or reordering a field means editing both together.
 */
package com.ralneria.zz.page.checkin;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckInParams implements Parcelable {
    public static final String CHECK_IN_PARAMS = "check_in_params";
    /**
     * The Parcelable framework looks up this static CREATOR to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<CheckInParams> CREATOR = new Parcelable.Creator<CheckInParams>() {
        @Override
        public CheckInParams[] newArray(int size) {
            return new CheckInParams[size];
        }

        @Override
        public CheckInParams createFromParcel(Parcel source) {
            return new CheckInParams(source);
        }
    };
    private int checkInSync;
    /**
     * Stays 0 for objects built with the no-argument constructor until setHabitId is called.
     */
    private long habitId = 0L;
    private long checkInId;
    private long checkInTime;
    private String note;
    private String imgPath;

    public CheckInParams() {
    }

    /**
     * Reads in the same order as writeToParcel. A mismatch here would shift every later value, for
     * example putting the check-in time into checkInId.
     */
    private CheckInParams(Parcel in) {
        this.checkInSync = in.readInt();
        this.checkInId = in.readLong();
        this.checkInTime = in.readLong();
        this.habitId = in.readLong();
        this.note = in.readString();
        this.imgPath = in.readString();
    }

    public long getCheckInId() {
        return this.checkInId;
    }

    public void setCheckInId(long checkInId) {
        this.checkInId = checkInId;
    }

    public int getCheckInSync() {
        return this.checkInSync;
    }

    public void setCheckInSync(int checkInSync) {
        this.checkInSync = checkInSync;
    }

    public long getCheckInTime() {
        return this.checkInTime;
    }

    public void setCheckInTime(long checkInTime) {
        this.checkInTime = checkInTime;
    }

    public long getHabitId() {
        return this.habitId;
    }

    public void setHabitId(long habitId) {
        this.habitId = habitId;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.checkInSync);
        dest.writeLong(this.checkInId);
        dest.writeLong(this.checkInTime);
        dest.writeLong(this.habitId);
        dest.writeString(this.note);
        dest.writeString(this.imgPath);
    }
}
