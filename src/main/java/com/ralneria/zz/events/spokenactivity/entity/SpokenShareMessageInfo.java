/*
 * Mutable pair of share image and book title strings that can be put in an Intent or Bundle as a
 * Parcelable; both values go through the parcel, so a rebuilt copy matches the original field by
 * field.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpokenShareMessageInfo implements Parcelable {
    private String shareImage;
    private String shareBookTitle;
    public SpokenShareMessageInfo(String shareImage, String shareBookTitle){
        this.shareImage = shareImage;
        this.shareBookTitle = shareBookTitle;
    }
    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareBookTitle() {
        return shareBookTitle;
    }

    public void setShareBookTitle(String shareBookTitle) {
        this.shareBookTitle = shareBookTitle;
    }

    /**
     * Reads shareImage then shareBookTitle, the same order writeToParcel uses; swapping the order
     * on one side swaps the two values on arrival.
     */
    protected SpokenShareMessageInfo(Parcel in) {
        shareImage = in.readString();
        shareBookTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareImage);
        dest.writeString(shareBookTitle);
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SpokenShareMessageInfo> CREATOR = new Creator<SpokenShareMessageInfo>() {
        @Override
        public SpokenShareMessageInfo createFromParcel(Parcel in) {
            return new SpokenShareMessageInfo(in);
        }

        @Override
        public SpokenShareMessageInfo[] newArray(int size) {
            return new SpokenShareMessageInfo[size];
        }
    };
}
