/*
 * Article record handed between Android components as a Parcelable; its values come from one of
 * the two public constructors and are read back only through getters.
 */
package com.ralneria.zz.events.doublehundredactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DoubleArticle implements Parcelable {
    private long mArticleId;
    private int mArticleType;
    private String mLoadUrl;
    private String mTitle;
    private int mPropCount;
    private int mCommentCount;
    private int mShareCount;
    private long mMindNoteId;
    private String mPicUrl;

    protected DoubleArticle(Parcel in) {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (long, int, two strings, three
     * ints, long, string) and passes them to the nine-argument constructor. Reordering either side
     * alone shifts every later value into the wrong field.
     */
    public static final Creator<DoubleArticle> CREATOR = new Creator<DoubleArticle>() {
        @Override
        public DoubleArticle createFromParcel(Parcel in) {
            return new DoubleArticle(in.readLong(), in.readInt(), in.readString(), in.readString(), in.readInt(),
                    in.readInt(), in.readInt(), in.readLong(), in.readString());
        }

        @Override
        public DoubleArticle[] newArray(int size) {
            return new DoubleArticle[size];
        }
    };

    public long getArticleId() {
        return mArticleId;
    }

    public int getArticleType() {
        return mArticleType;
    }

    public String getLoadUr() {
        return mLoadUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPropCount() {
        return mPropCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public int getShareCount() {
        return mShareCount;
    }

    public long getMindNoteId() {
        return mMindNoteId;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    /**
     * Short form for an article known only by page URL, mind note id and title; the ids, counts
     * and picture URL stay 0 or null, and those defaults are what get parcelled.
     */
    public DoubleArticle(String load_url, long mindnote_id, String title) {
        mLoadUrl = load_url;
        mMindNoteId = mindnote_id;
        mTitle = title;
    }

    public DoubleArticle(long article_id, int article_type, String load_url, String title,
                           int prop_count, int comment_count, int share_count,
                           long mindNote_id, String pic_url) {
        mArticleId = article_id;
        mArticleType = article_type;
        mLoadUrl = load_url;
        mTitle = title;
        mPropCount = prop_count;
        mCommentCount = comment_count;
        mShareCount = share_count;
        mMindNoteId = mindNote_id;
        mPicUrl = pic_url;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout that CREATOR reads back.
        dest.writeLong(mArticleId);
        dest.writeInt(mArticleType);
        dest.writeString(mLoadUrl);
        dest.writeString(mTitle);
        dest.writeInt(mPropCount);
        dest.writeInt(mCommentCount);
        dest.writeInt(mShareCount);
        dest.writeLong(mMindNoteId);
        dest.writeString(mPicUrl);
    }
}
