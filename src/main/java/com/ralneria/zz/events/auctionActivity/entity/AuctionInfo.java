/*
 * Holds one auction activity's home address, id, name, join and status codes, loop value and share
 * image, and passes it between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the seven fields in the same order and with the same types. The platform
 * rebuilds instances through CREATOR.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拍卖活动信息（Auction/checkAuctionInfo），在页面之间以 Parcel 传递
 */
public class AuctionInfo implements Parcelable {
    private String activityHome;
    private int activityId;
    private String activityName;
    private int joinActivity;
    private int activityStatus;
    private int loop;
    private String shareImage;

    /**
     * Leaves every field null or 0 until the setters fill it.
     */
    public AuctionInfo() {
    }

    /**
     * Sets six fields. loop stays 0 unless setLoop is called.
     */
    public AuctionInfo(String activityHome, int activityId, String activityName, int joinActivity, int activityStatus, String shareImage) {
        this.activityHome = activityHome;
        this.activityId = activityId;
        this.activityName = activityName;
        this.joinActivity = joinActivity;
        this.activityStatus = activityStatus;
        this.shareImage = shareImage;
    }

    public String getActivityHome() {
        return activityHome;
    }

    public void setActivityHome(String activityHome) {
        this.activityHome = activityHome;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getJoinActivity() {
        return joinActivity;
    }

    public void setJoinActivity(int joinActivity) {
        this.joinActivity = joinActivity;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getLoop() {
        return loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format of the parcel. A new field must be written here and read in the
        // constructor at the same position; otherwise every later read gets the wrong value.
        dest.writeString(activityHome);
        dest.writeInt(activityId);
        dest.writeString(activityName);
        dest.writeInt(joinActivity);
        dest.writeInt(activityStatus);
        // loop is written even though the six-argument constructor does not set it, so a value
        // given through setLoop survives the trip.
        dest.writeInt(loop);
        dest.writeString(shareImage);
    }

    /**
     * Reads the fields in writeToParcel order.
     */
    private AuctionInfo(Parcel in) {
        activityHome = in.readString();
        activityId = in.readInt();
        activityName = in.readString();
        joinActivity = in.readInt();
        activityStatus = in.readInt();
        loop = in.readInt();
        shareImage = in.readString();
    }

    /**
     * The platform finds this public static field by the name CREATOR. Renaming it or making it
     * non-public breaks unparcelling.
     */
    public static final Parcelable.Creator<AuctionInfo> CREATOR = new Parcelable.Creator<AuctionInfo>() {
        @Override
        public AuctionInfo[] newArray(int size) {
            return new AuctionInfo[size];
        }

        @Override
        public AuctionInfo createFromParcel(Parcel source) {
            return new AuctionInfo(source);
        }
    };
}
