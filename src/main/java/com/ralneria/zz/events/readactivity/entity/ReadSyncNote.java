/*
 * Holds a progress note for a book in a reading activity: author, cover, name, cash pool, join
 * count, progress, success count and description, all kept as strings. It is built from a JSON
 * object or restored from a Parcel. Fields are read back by position, not by name, so
 * writeToParcel and the Parcel constructor must keep the same eight-field order.
 */
package com.ralneria.zz.events.readactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 练习进度的note
 */
public class ReadSyncNote implements Parcelable {
    /**
     * Used by the platform to rebuild notes, and arrays of them, from a Parcel.
     */
    public static final Creator<ReadSyncNote> CREATOR = new Creator<ReadSyncNote>() {
        @Override
        public ReadSyncNote createFromParcel(Parcel in) {
            return new ReadSyncNote(in);
        }

        @Override
        public ReadSyncNote[] newArray(int size) {
            return new ReadSyncNote[size];
        }
    };
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_BOOK_COVER = "book_cover";
    private static final String KEY_BOOK_NAME = "book_name";
    private static final String KEY_CASH_POOL = "cash_pool";
    private static final String KEY_JOIN_NUM = "join_num";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_SUCCESS_NUM = "success_num";
    private static final String KEY_DESC = "desc";
    private String mAuthor;
    private String mBookCover;
    private String mBookName;
    private String mCashPool;
    private String mJoinNum;
    private String mProgress;
    private String mSuccessNum;
    private String mDesc;

    /**
     * Each field is read with optString, so a missing key yields an empty string, and a numeric
     * value arrives in its string form, e.g. a join count of 12 becomes "12". A null jo throws
     * NullPointerException inside the try, which is caught and printed, and every field is left
     * null.
     */
    public ReadSyncNote(JSONObject jo) {
        try {
            mAuthor = jo.optString(KEY_AUTHOR);
            mBookCover = jo.optString(KEY_BOOK_COVER);
            mBookName = jo.optString(KEY_BOOK_NAME);
            mCashPool = jo.optString(KEY_CASH_POOL);
            mJoinNum = jo.optString(KEY_JOIN_NUM);
            mProgress = jo.optString(KEY_PROGRESS);
            mSuccessNum = jo.optString(KEY_SUCCESS_NUM);
            mDesc = jo.optString(KEY_DESC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field order here mirrors writeToParcel, so adding a field means adding it at the same
     * position in both methods.
     */
    protected ReadSyncNote(Parcel in) {
        mAuthor = in.readString();
        mBookCover = in.readString();
        mBookName = in.readString();
        mCashPool = in.readString();
        mJoinNum = in.readString();
        mProgress = in.readString();
        mSuccessNum = in.readString();
        mDesc = in.readString();
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getBookCover() {
        return mBookCover;
    }

    public String getBookName() {
        return mBookName;
    }

    public String getCashPool() {
        return mCashPool;
    }

    public String getJoinNum() {
        return mJoinNum;
    }

    public String getProgress() {
        return mProgress;
    }

    public String getSuccessNum() {
        return mSuccessNum;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAuthor);
        dest.writeString(mBookCover);
        dest.writeString(mBookName);
        dest.writeString(mCashPool);
        dest.writeString(mJoinNum);
        dest.writeString(mProgress);
        dest.writeString(mSuccessNum);
        dest.writeString(mDesc);
    }
}
