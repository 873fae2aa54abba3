/*
 * Carries one shared post's values (a check-in count, a habit name, a post time, a picture link, a
 * text, a user name, a user id, a note id and an optional byte array) and makes them Parcelable so
 * Android can pass them between components. Either constructor fills the fields. writeToParcel and
 * the Parcel constructor copy them in one fixed order, and CREATOR uses that constructor to
 * rebuild the object on the receiving side.
 */
package com.ralneria.zz.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareEntity implements Parcelable {

    private int mCheckinTimes;
    private String mHabitName;
    private long mPostTime;
    private String mPicUrl;
    private String mContent;
    private byte[] mBytes;
    private String mUserName;
    private long mUserId;
    private long mMindNoteId;

    /**
     * The long time argument is stored in mPostTime and the last long argument in mMindNoteId, so
     * the parameter names differ from the fields they fill.
     */
    public ShareEntity(int mCheckinTimes,
                       String mHabitName,
                       long mCheckInTime,
                       String mPicUrl,
                       String mContent,
                       String mUserName,
                       long mUserId,
                       long mShowDetail,
                       byte[] mBytes) {

        this.mCheckinTimes = mCheckinTimes;
        this.mHabitName = mHabitName;
        this.mPostTime = mCheckInTime;
        this.mPicUrl = mPicUrl;
        this.mContent = mContent;
        this.mUserName = mUserName;
        this.mUserId = mUserId;
        this.mMindNoteId = mShowDetail;
        this.mBytes = mBytes;
    }

    /**
     * Leaves mBytes null. writeByteArray accepts null and createByteArray then returns null, so
     * the field is still null after a parcel round trip.
     */
    public ShareEntity(int mCheckinTimes,
                       String mHabitName,
                       long mCheckInTime,
                       String mPicUrl,
                       String mContent,
                       String mUserName,
                       long mUserId,
                       long mMindNoteId) {
        this.mCheckinTimes = mCheckinTimes;
        this.mHabitName = mHabitName;
        this.mPostTime = mCheckInTime;
        this.mPicUrl = mPicUrl;
        this.mContent = mContent;
        this.mUserName = mUserName;
        this.mUserId = mUserId;
        this.mMindNoteId = mMindNoteId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in only one of the two methods shifts every later read and gives the rebuilt object
     * wrong values.
     */
    protected ShareEntity(Parcel in) {
        mCheckinTimes = in.readInt();
        mHabitName = in.readString();
        mPostTime = in.readLong();
        mPicUrl = in.readString();
        mContent = in.readString();
        mUserName = in.readString();
        mUserId = in.readLong();
        mMindNoteId = in.readLong();
        mBytes = in.createByteArray();
    }

    public static final Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
        @Override
        public ShareEntity createFromParcel(Parcel in) {
            return new ShareEntity(in);
        }

        @Override
        public ShareEntity[] newArray(int size) {
            return new ShareEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCheckinTimes);
        dest.writeString(mHabitName);
        dest.writeLong(mPostTime);
        dest.writeString(mPicUrl);
        dest.writeString(mContent);
        dest.writeString(mUserName);
        dest.writeLong(mUserId);
        dest.writeLong(mMindNoteId);
        dest.writeByteArray(mBytes);
    }

    public int getCheckinTimes() {
        return mCheckinTimes;
    }

    public String getHabitName() {
        return mHabitName;
    }

    /**
     * Returns the post time that the constructors took as their third argument.
     */
    public long getCheckInTime() {
        return mPostTime;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getContent() {
        return mContent;
    }

    public String getUserName() {
        return mUserName;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getMindNoteId() {
        return mMindNoteId;
    }

    public byte[] getBytes() {
        return mBytes;
    }


}
