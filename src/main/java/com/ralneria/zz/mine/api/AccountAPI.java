/*
 * Wraps the account endpoints under one base URL: each request method posts the current user's id
 * plus its own fields through RequestManager, and the matching parse method turns the response
 * text into a DataBean whose mFlag marks status 0 and whose mData holds the parsed entity. A
 * recharge takes two calls: preDeposit creates an order, parsePreDeposit reads its trade number
 * into a RechargeInfo, and deposit sends that number back with a channel type. Results arrive
 * through the listener, and the tag is passed on with every request.
 */
package com.ralneria.zz.mine.api;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.mine.entity.MyWallet;
import com.ralneria.zz.mine.entity.RechargeInfo;
import com.ralneria.zz.mine.entity.WalletTrans;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountAPI extends API {

    public static final String URL = "https://api.app.example/v2.php/Account/";

    public static void getAccountInfo(RequestResultListener listener, String tag) {
        // The user id comes from ZZUser.getMe(), so a current user must exist before any request
        // here is made.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getAccountInfo", params, listener, tag);
    }

    /**
     * Builds a MyWallet from the data object only when status is 0; a JSON error is printed and
     * the bean is returned as its constructor left it.
     */
    public static DataBean parseAccountInfo(String result) {
        DataBean dataBean = new DataBean();
        try {
            JSONObject job = new JSONObject(result);
            int status = job.optInt("status");
            if (status == 0) {
                JSONObject data = job.optJSONObject("data");
                double balance = data.optDouble("balance");
                int telBind = data.optInt("tel_bind");
                int wxBind = data.optInt("wx_bind");
                dataBean.mData = new MyWallet(balance, telBind, wxBind);
                dataBean.mFlag = true;
            } else {
                dataBean.mFlag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    /**
     * 获取交易列表
     */
    public static void listTransByTime(RequestResultListener listener,String tag)
    {
        RequestParams params = new RequestParams("user_id",ZZUser.getMe().getId());
        RequestManager.post(URL + "listTransByTime",params,listener,tag);
    }

    /**
     * 解析钱包里面的交易信息的列表
     */
    public static DataBean parseTransList(String result)
    {
        // aParse is expected to leave a JSONArray in mData when the flag is set, since mData is
        // cast to one below.
        DataBean bean = aParse(result,"trans");
        if(bean.mFlag)
        {
            List<WalletTrans> data = new ArrayList<WalletTrans>();
            JSONArray array = (JSONArray) bean.mData;
            if(array!=null&&array.length()>0)
            {
                for(int i = 0; i<array.length(); i++)
                {
                    WalletTrans trans = new WalletTrans(array.optJSONObject(i));
                    data.add(trans);
                }
            }
            // The raw array is replaced by the list, so a successful bean carries a List of
            // WalletTrans, empty when the array was missing or empty.
            bean.mData = data;
        }
        return bean;
    }

    /**
     * 提交提现请求
     */
    public static void withdrawCash(String price, RequestResultListener listener, String tag) {
        // The amount travels as the caller's string, unlike preDeposit and transfer, which send a
        // double.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("price", price);
        RequestManager.post(URL + "withdrawCash", params, listener, tag);
    }

    /**
     * 充值
     */
    public static void preDeposit(double price, int version, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("price", price)
                .put("app_version", version);
        RequestManager.post(URL + "preDeposit", params, listener, tag);
    }

    /**
     * 解析充值信息
     */
    public static DataBean parsePreDeposit(String result) {
        DataBean dataBean = new DataBean();
        try {
            JSONObject job = new JSONObject(result);
            int status = job.optInt("status");
            // The order details are read before the status check, so mData is set even when status
            // is non-zero, provided a data object is present. A missing wares_price becomes NaN.
            JSONObject data = job.optJSONObject("data");
            if (data != null) {
                String outTradeNo = data.optString("out_trade_no");
                String waresDesc = data.optString("wares_desc");
                double waresPrice = data.optDouble("wares_price");
                dataBean.mData = new RechargeInfo(outTradeNo, waresDesc, waresPrice);
            }
            if (status == 0) {
                dataBean.mFlag = true;
            } else {
                dataBean.mFlag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    /**
     * outTradeNo is the order number read by parsePreDeposit; channelType is sent unchanged as
     * channel_type.
     */
    public static void deposit(String outTradeNo, int channelType, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("out_trade_no", outTradeNo)
                .put("channel_type", channelType);
        RequestManager.post(URL + "deposit", params, listener, tag);
    }

    /**
     * Sends the amount as a double with a free-text description under tran_desc.
     */
    public static void transfer(double price, String desc, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("price", price)
                .put("tran_desc", desc);
        RequestManager.post(URL + "transfer", params, listener, tag);
    }

}
