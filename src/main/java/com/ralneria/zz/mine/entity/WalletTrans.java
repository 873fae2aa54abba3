/*
 * Carries one wallet transaction, its description, price text and time, built from a JSON array
 * entry and passable through a Parcel.
 */
package com.ralneria.zz.mine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 钱包里面交易的交易信息
 */
public class WalletTrans implements Parcelable
{

    private static final String KEY_TRAN_PRICE = "tran_price";
    private static final String KEY_TRAN_TIME = "tran_time";
    private static final String KEY_TRAN_DESC = "tran_desc";

    private String mTranDesc;
    /**
     * The price stays text as sent by the server; nothing here parses it.
     */
    private String mTranPrice;
    private long mTranTime;


    public String getTranDesc()
    {
        return mTranDesc;
    }

    public String getTranPrice()
    {
        return mTranPrice;
    }

    public long getTranTime()
    {
        return mTranTime;
    }

    public WalletTrans(JSONObject jo)
    {
        mTranDesc = jo.optString(KEY_TRAN_DESC);
        mTranPrice = jo.optString(KEY_TRAN_PRICE);
        // A missing key leaves an empty string for the two texts and 0 for the time.
        mTranTime = jo.optLong(KEY_TRAN_TIME);
    }

    /**
     * Reads in the same order writeToParcel writes: description, price, time; changing one order
     * without the other corrupts the fields.
     */
    protected WalletTrans(Parcel in)
    {
        mTranDesc = in.readString();
        mTranPrice = in.readString();
        mTranTime = in.readLong();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTranDesc);
        dest.writeString(mTranPrice);
        dest.writeLong(mTranTime);
    }

    public static final Creator<WalletTrans> CREATOR = new Creator<WalletTrans>() {
        @Override
        public WalletTrans createFromParcel(Parcel in)
        {
            return new WalletTrans(in);
        }

        @Override
        public WalletTrans[] newArray(int size)
        {
            return new WalletTrans[size];
        }
    };


}
