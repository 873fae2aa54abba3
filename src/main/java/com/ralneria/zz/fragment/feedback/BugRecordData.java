/*
 * Carries one bug report between the two feedback screens as a Parcelable: the note text, up to
 * three picture paths, two numeric answers and a question string. The Parcel is written and read
 * field by field, so the order in writeToParcel and the order in the private Parcel constructor
 * must stay the same.
 */
package com.ralneria.zz.fragment.feedback;

import android.os.Parcel;
import android.os.Parcelable;

public class BugRecordData implements Parcelable{

	private String mBugString;
	private String mFilePath01;
	private String mFilePath02;
	private String mFilePath03;
	
	/**
	 * Zero means no answer has been chosen; the submit screen's checkAll requires both values to
	 * be nonzero before it sends anything.
	 */
	private int mQuestion01 = 0;
	private int mQuestion02 = 0;
	
	private String mQuestion;
	
	public BugRecordData(){
		
	}

	public String getBugString() {
		return mBugString;
	}

	public void setBugString(String bugString) {
		this.mBugString = bugString;
	}

	public String getFilePath01() {
		return mFilePath01;
	}

	public void setFilePath01(String filePath01) {
		this.mFilePath01 = filePath01;
	}

	public String getFilePath02() {
		return mFilePath02;
	}

	public void setFilePath02(String filePath02) {
		this.mFilePath02 = filePath02;
	}

	public String getFilePath03() {
		return mFilePath03;
	}

	public void setFilePath03(String filePath03) {
		this.mFilePath03 = filePath03;
	}

	public int getQuestion01() {
		return mQuestion01;
	}

	public void setQuestion01(int question01) {
		this.mQuestion01 = question01;
	}

	public int getQuestion02() {
		return mQuestion02;
	}

	public void setQuestion02(int question02) {
		this.mQuestion02 = question02;
	}

	public String getQuestion() {
		return mQuestion;
	}

	public void setQuestion(String question) {
		this.mQuestion = question;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the same seven fields in the same order the private constructor reads them, so a
		// new field must go at the matching position in both places.
		dest.writeString(mBugString);
		dest.writeString(mFilePath01);
		dest.writeString(mFilePath02);
		dest.writeString(mFilePath03);
		dest.writeInt(mQuestion01);
		dest.writeInt(mQuestion02);
		dest.writeString(mQuestion);
	}
	
	/**
	 * Rebuilds the object from a Parcel, for example when the submit fragment reads it back from
	 * its arguments Bundle.
	 */
	public static final Parcelable.Creator<BugRecordData> CREATOR = new Parcelable.Creator<BugRecordData>() {

		@Override
		public BugRecordData createFromParcel(Parcel source) {
			return new BugRecordData(source);
		}

		@Override
		public BugRecordData[] newArray(int size) {
			return new BugRecordData[size];
		}
	};
	
	private BugRecordData(Parcel in) {
		mBugString = in.readString();
		mFilePath01 = in.readString();
		mFilePath02 = in.readString();
		mFilePath03 = in.readString();
		mQuestion01 = in.readInt();
		mQuestion02 = in.readInt();
		mQuestion = in.readString();
	}
	
}
