/*
 * Carries a book challenge summary read from JSON: author, cover, book name, cash pool, join
 * count, progress, success count and description. Every value is stored as a string, so numeric
 * fields keep the server's text and nothing here parses them. There are no setters; the object is
 * filled only by its two constructors, and it crosses component boundaries as a Parcelable.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SpokenSyncNote implements Parcelable {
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
     * optString turns numbers into text, so {"join_num":120} gives "120", and a missing key gives
     * an empty string.
     */
    public SpokenSyncNote(JSONObject jo) {
        // The opt calls throw nothing for absent keys, so the catch only sees runtime errors such
        // as a null jo; then the stack trace is printed and every field stays null.
        try {
            this.mAuthor = jo.optString(KEY_AUTHOR);
            this.mBookCover = jo.optString(KEY_BOOK_COVER);
            this.mBookName = jo.optString(KEY_BOOK_NAME);
            this.mCashPool = jo.optString(KEY_CASH_POOL);
            this.mJoinNum = jo.optString(KEY_JOIN_NUM);
            this.mProgress = jo.optString(KEY_PROGRESS);
            this.mSuccessNum = jo.optString(KEY_SUCCESS_NUM);
            this.mDesc = jo.optString(KEY_DESC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the eight strings in the same order writeToParcel writes them; a new field has to go
     * at the same position in both methods.
     */
    protected SpokenSyncNote(Parcel in) {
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
     * Static field Android looks up by name to rebuild instances from a Parcel.
     */
    public static final Creator<SpokenSyncNote> CREATOR = new Creator<SpokenSyncNote>() {

        @Override
        public SpokenSyncNote createFromParcel(Parcel in) {
            return new SpokenSyncNote(in);
        }

        @Override
        public SpokenSyncNote[] newArray(int size) {
            return new SpokenSyncNote[size];
        }
    };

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
