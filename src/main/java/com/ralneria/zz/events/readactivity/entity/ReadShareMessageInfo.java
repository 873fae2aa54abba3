/*
 * Holds share data for a reading activity, built either from a JSON object or from an image and
 * book title. The JSON constructor fills red image, share image, status and share URL, and absent
 * keys become empty strings or 0 through optString and optInt. Only the share image and book title
 * travel through a Parcel, so after unparceling the red image and share URL are null and the
 * status is 0; code that needs those three must use the original object.
 */
package com.ralneria.zz.events.readactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReadShareMessageInfo implements Parcelable {
    public static final Creator<ReadShareMessageInfo> CREATOR = new Creator<ReadShareMessageInfo>() {
        @Override
        public ReadShareMessageInfo createFromParcel(Parcel in) {
            return new ReadShareMessageInfo(in);
        }

        @Override
        public ReadShareMessageInfo[] newArray(int size) {
            return new ReadShareMessageInfo[size];
        }
    };
    private static final String KEY_RED_IMAGE = "red_image";
    private static final String KEY_SHARE_IMAGE = "share_image";
    private static final String KEY_ACTIVITY_STATUC = "status";
    private static final String KEY_SHARE_URL = "share_url";
    private String mRedImage;
    private String mShareImage;
    private int mActivityStatus;
    private String mShareUrl;

    private String shareBookTitle;



    /**
     * shareBookTitle is not read here and stays null; jo must not be null.
     */
    public ReadShareMessageInfo(JSONObject jo) {
        mRedImage = jo.optString(KEY_RED_IMAGE);
        mShareImage = jo.optString(KEY_SHARE_IMAGE);
        mActivityStatus = jo.optInt(KEY_ACTIVITY_STATUC);
        mShareUrl = jo.optString(KEY_SHARE_URL);
    }


    /**
     * Leaves the JSON-only fields at null or 0.
     */
    public ReadShareMessageInfo(String shareImage, String shareBookTitle) {
        mShareImage = shareImage;
        this.shareBookTitle = shareBookTitle;
    }

    public String getShareImage() {
        return mShareImage;
    }

    public void setShareImage(String shareImage) {
        mShareImage = shareImage;
    }

    public String getShareBookTitle() {
        return shareBookTitle;
    }

    public void setShareBookTitle(String shareBookTitle) {
        this.shareBookTitle = shareBookTitle;
    }

    public String getRedImage() {
        return mRedImage;
    }

    public int getActivityStatus() {
        return mActivityStatus;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them; changing one order
     * without the other swaps image and title.
     */
    protected ReadShareMessageInfo(Parcel in) {
        mShareImage = in.readString();
        shareBookTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShareImage);
        dest.writeString(shareBookTitle);
    }
}
