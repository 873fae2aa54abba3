/*
 * Collects a bug report, its text, up to three file paths, two question indexes and several
 * question strings, through setters, and flattens it into a Parcel so it can be passed wherever a
 * Parcelable is accepted. The private Parcel constructor and writeToParcel move seven fields in
 * one fixed order, and CREATOR rebuilds the object from that stream. mQuestion01 and mQuestion02
 * are not part of the stream.
 */
package com.ralneria.zz.mine.feedback;

import android.os.Parcel;
import android.os.Parcelable;

public class BugRecordData implements Parcelable
{

    /**
     * Both indexes start at 0 and are carried through the parcel as ints.
     */
    private int mQuestionIndex01 = 0;
    private int mQuestionIndex02 = 0;
    private String mBugString;
    private String mFilePath01;
    private String mFilePath02;
    private String mFilePath03;
    /**
     * Kept only in memory: after a parcel round trip these two come back null.
     */
    private String mQuestion01;
    private String mQuestion02;
    private String mQuestion;

    public BugRecordData()
    {
    }

    /**
     * Must read in exactly the order writeToParcel writes: bug text, three paths, two indexes,
     * then the question; a mismatch shifts every later value.
     */
    private BugRecordData(Parcel in)
    {
        mBugString = in.readString();
        mFilePath01 = in.readString();
        mFilePath02 = in.readString();
        mFilePath03 = in.readString();
        mQuestionIndex01 = in.readInt();
        mQuestionIndex02 = in.readInt();
        mQuestion = in.readString();
    }

    public String getBugString()
    {
        return mBugString;
    }

    public void setBugString(String mBugString)
    {
        this.mBugString = mBugString;
    }

    public String getFilePath01()
    {
        return mFilePath01;
    }

    public void setFilePath01(String mFilePath01)
    {
        this.mFilePath01 = mFilePath01;
    }

    public String getFilePath02()
    {
        return mFilePath02;
    }

    public void setFilePath02(String mFilePath02)
    {
        this.mFilePath02 = mFilePath02;
    }

    public String getFilePath03()
    {
        return mFilePath03;
    }

    public void setFilePath03(String mFilePath03)
    {
        this.mFilePath03 = mFilePath03;
    }

    public int getmQuestionIndex01()
    {
        return mQuestionIndex01;
    }

    public void setmQuestionIndex01(int mQuestionIndex01)
    {
        this.mQuestionIndex01 = mQuestionIndex01;
    }

    public int getmQuestionIndex02()
    {
        return mQuestionIndex02;
    }

    public void setmQuestionIndex02(int mQuestionIndex02)
    {
        this.mQuestionIndex02 = mQuestionIndex02;
    }

    public String getQuestion01()
    {
        return mQuestion01;
    }

    public void setQuestion01(String mQuestion01)
    {
        this.mQuestion01 = mQuestion01;
    }

    public String getQuestion02()
    {
        return mQuestion02;
    }

    public void setQuestion02(String mQuestion02)
    {
        this.mQuestion02 = mQuestion02;
    }

    public String getQuestion()
    {
        return mQuestion;
    }

    public void setQuestion(String question)
    {
        mQuestion = question;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Any of these strings may be null; Parcel.writeString records null and readString returns
        // it.
        dest.writeString(mBugString);
        dest.writeString(mFilePath01);
        dest.writeString(mFilePath02);
        dest.writeString(mFilePath03);
        dest.writeInt(mQuestionIndex01);
        dest.writeInt(mQuestionIndex02);
        dest.writeString(mQuestion);
    }

    /**
     * Android uses this static field to rebuild instances and arrays from a Parcel, which is why
     * it must be public and named CREATOR.
     */
    public static final Parcelable.Creator<BugRecordData> CREATOR = new Parcelable.Creator<BugRecordData>()
    {
        @Override
        public BugRecordData[] newArray(int size)
        {
            return new BugRecordData[size];
        }

        @Override
        public BugRecordData createFromParcel(Parcel source)
        {
            return new BugRecordData(source);
        }
    };
}
