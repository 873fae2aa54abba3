/*
 * Carries a notification's type, article id, note id and add time between Android components as a
 * Parcelable. Each constructor sets only some fields and the rest stay 0. For example, the
 * two-argument form leaves article id and add time at 0. writeToParcel and the Parcel constructor
 * must keep the same order (int, int, long, long), or values land in the wrong fields.
 */
package com.ralneria.zz.semsg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知信息
 */
public class NotiInfo implements Parcelable{

    private int mType;
    private int mArticleId;
    private long mMindNoteId;
    private long mAddTime;

    public NotiInfo(int type, int articleId, long mindNoteId){
        mType = type;
        mArticleId = articleId;
        mMindNoteId = mindNoteId;
    }

    public NotiInfo(int type, long mindNoteId){
        mType = type;
        mMindNoteId = mindNoteId;
    }

    public NotiInfo(int type, long mindNoteId, long addTime){
        mType = type;
        mMindNoteId = mindNoteId;
        mAddTime = addTime;
    }

    public int getType() {
        return mType;
    }

    public int getArticleId() {
        return mArticleId;
    }

    /**
     * Returns the note id; the class keeps no separate notification id.
     */
    public long getId() {
        return mMindNoteId;
    }

    public long getAddTime() {
        return mAddTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mArticleId);
        dest.writeLong(mMindNoteId);
        dest.writeLong(mAddTime);
    }

    protected NotiInfo(Parcel in) {
        mType = in.readInt();
        mArticleId = in.readInt();
        mMindNoteId = in.readLong();
        mAddTime = in.readLong();
    }

    public static final Parcelable.Creator<NotiInfo> CREATOR = new Parcelable.Creator<NotiInfo>() {
        @Override
        public NotiInfo createFromParcel(Parcel in) {
            return new NotiInfo(in);
        }

        @Override
        public NotiInfo[] newArray(int size) {
            return new NotiInfo[size];
        }
    };
}
