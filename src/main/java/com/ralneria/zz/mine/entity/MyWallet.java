/*
 * Holds a wallet's balance and two binding flags, built either from a JSON object or from values
 * already parsed by AccountAPI.parseAccountInfo.
 */
package com.ralneria.zz.mine.entity;

import org.json.JSONObject;

public class MyWallet {

    private static final String KEY_BALANCE = "balance";
    private static final String KEY_TEL_BIND = "tel_bind";
    private static final String KEY_wx_bind = "wx_bind";

    private double mBalance;
    private int mTelBind;
    private int mWXBind;

    public MyWallet(JSONObject jsonObject) {
        // optDouble yields NaN and optInt yields 0 when a key is missing.
        mBalance = jsonObject.optDouble(KEY_BALANCE);
        mTelBind = jsonObject.optInt(KEY_TEL_BIND);
        mWXBind = jsonObject.optInt(KEY_wx_bind);
    }

    public MyWallet(double balance,int telBind,int WXBind)
    {
        mBalance = balance;
        mTelBind = telBind;
        mWXBind = WXBind;
    }

    public double getBalance() {
        return mBalance;
    }

    public int getTelBind() {
        return mTelBind;
    }

    public int getWXBind() {
        return mWXBind;
    }

}
