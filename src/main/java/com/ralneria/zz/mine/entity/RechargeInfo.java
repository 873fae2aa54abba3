/*
 * Holds the order created for a recharge, with trade number, description and price, built either
 * from JSON or from separate values.
 */
package com.ralneria.zz.mine.entity;

import org.json.JSONObject;

/**
 * 充值的时候的订单生成和订单详情信息
 */
public class RechargeInfo {

    private static final String KEY_OUT_TRADE_NO = "out_trade_no";
    private static final String KEY_WATRS_DESC = "wares_no";
    private static final String KEY_WARES_PRICE = "wares_price";

    private String mOutTradeNo;
    private String mWaresDesc;
    private double mWaresPrice;

    public RechargeInfo(JSONObject jsonObject) {
        try {
            // The opt calls do not throw for a missing key: strings fall back to empty and the
            // price to NaN.
            mOutTradeNo = jsonObject.optString(KEY_OUT_TRADE_NO);
            mWaresDesc = jsonObject.optString(KEY_WATRS_DESC);
            mWaresPrice = jsonObject.optDouble(KEY_WARES_PRICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AccountAPI.parsePreDeposit uses this constructor after reading the three fields itself.
     */
    public RechargeInfo(String tradeNo,String waresDes,double waresPrice)
    {
        mOutTradeNo = tradeNo;
        mWaresDesc = waresDes;
        mWaresPrice = waresPrice;
    }

    public String getOutTradeNo() {
        return mOutTradeNo;
    }

    public String getWaresDesc() {
        return mWaresDesc;
    }

    public double getWaresPrice() {
        return mWaresPrice;
    }
}
