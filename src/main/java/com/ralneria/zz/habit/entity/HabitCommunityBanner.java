/*
 * Carries a community banner's text, type, link, ids and habit id between Android components by
 * writing its fields into a Parcel and reading them back through CREATOR. The public constructor
 * sets every field except the habit id, which stays 0 until setHabitId is called.
 */
package com.ralneria.zz.habit.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HabitCommunityBanner implements Parcelable {
	private String mBannerQuotation;
	private int mBannerType;
	private String mBannerUrl;
	private long mBannerId;
	private String mUrlTitle;
	private int mActivityId;
	private long mMindNoteId;
	/**
	 * Set only through setHabitId or the parcel constructor.
	 */
	private long mHabitId;
	
	public static final Parcelable.Creator<HabitCommunityBanner> CREATOR = new Parcelable.Creator<HabitCommunityBanner>() {
		
		@Override
		public HabitCommunityBanner[] newArray(int size) {
			return new HabitCommunityBanner[size];
		}
		
		@Override
		public HabitCommunityBanner createFromParcel(Parcel source) {
			return new HabitCommunityBanner(source);
		}
	};

	public HabitCommunityBanner(String bannerQuotation, int bannerType,
			String bannerUrl, long bannerId, String urlTitle, int activityId, long mindNoteId) {
		this.mBannerQuotation = bannerQuotation;
		this.mBannerType = bannerType;
		this.mBannerUrl = bannerUrl;
		this.mBannerId = bannerId;
		this.mUrlTitle = urlTitle;
		this.mActivityId =activityId;
		this.mMindNoteId = mindNoteId;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later value.
	 */
	protected HabitCommunityBanner(Parcel source){
		mBannerQuotation = source.readString();
		mBannerType = source.readInt();
		mBannerUrl = source.readString();
		mBannerId = source.readLong();
		mUrlTitle = source.readString();
		mActivityId = source.readInt();
		mMindNoteId = source.readLong();
		mHabitId = source.readLong();
	}

	public String getBannerQuotation() {
		return mBannerQuotation;
	}

	public int getBannerType() {
		return mBannerType;
	}

	public String getBannerUrl() {
		return mBannerUrl;
	}

	public long getBannerId() {
		return mBannerId;
	}
	
	public String getUrlTitle(){
		return mUrlTitle;
	}
	
	public int getActivityId(){
		return mActivityId;
	}
	
	public long getMindNoteId(){
		return mMindNoteId;
	}
	
	public long getHabitId(){
		return mHabitId;
	}
	
	public void setHabitId(long habitId){
		mHabitId = habitId;
	}

	/**
	 * Returns 0 because only strings, ints and longs are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The habit id is written last, so a banner whose id was set by setHabitId keeps it across
		// the parcel.
		dest.writeString(mBannerQuotation);
		dest.writeInt(mBannerType);
		dest.writeString(mBannerUrl);
		dest.writeLong(mBannerId);
		dest.writeString(mUrlTitle);
		dest.writeInt(mActivityId);
		dest.writeLong(mMindNoteId);
		dest.writeLong(mHabitId);
	}
}
