/*
 * Holds the four account binding flags read from a JSON object, one int per service key.
 */
package com.ralneria.zz.mine.entity;

import org.json.JSONObject;

public class AccountBind {

    private static final String KEY_QQ_BIND = "qq_bind";
    private static final String KEY_SINA_BIND = "sina_bind";
    private static final String KEY_TEL_BIND = "tel_bind";
    private static final String KEY_WX_BIND = "wx_bind";

    private int mqqBind;
    private int mSinaBind;
    private int mTelBind;
    private int mWXBind;

    /**
     * optInt gives 0 for a missing or non-numeric key, so an absent binding reads as 0.
     */
    public AccountBind(JSONObject object) {
        mqqBind = object.optInt(KEY_QQ_BIND);
        mSinaBind = object.optInt(KEY_SINA_BIND);
        mTelBind = object.optInt(KEY_TEL_BIND);
        mWXBind = object.optInt(KEY_WX_BIND);
    }

    public int getMqqBind() {
        return mqqBind;
    }

    public int getSinaBind() {
        return mSinaBind;
    }

    public int getTelBind() {
        return mTelBind;
    }

    public int getWXBind() {
        return mWXBind;
    }
}
