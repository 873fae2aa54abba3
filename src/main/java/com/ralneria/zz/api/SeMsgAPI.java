/*
 * Asks the server to register a user with the IM service and sends a SeMsg to another user. Two
 * parsers read the replies. parseRegisterIMUser reads only the status field and returns a boolean.
 * parseSendSeMsg turns the "message" object into a SeMsg inside a DataBean.
 */
package com.ralneria.zz.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.entity.SeMsg;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import org.json.JSONObject;

/**
 * 种子信相关的访问api
 */
public final class SeMsgAPI extends API {

    private static final String URL = "http://api.service.example/app/v2.php/Message/";

    private static final String KEY_STATUS = "status";

    /**
     * A status that parseRegisterIMUser accepts as success alongside STATUS_SUCCESS.
     */
    private static final int STATUS_REGISTERED = 10001;

    private static final int STATUS_SUCCESS = 0;

    /**
     * 将用户从环信服务器的注册(若之前没有注册过)
     */
    public static void registerIMUser(long user_id, RequestResultListener l,
                                      String tag) {
        String url = URL + "regHX";
        RequestParams params = new RequestParams("user_id", user_id);
        RequestManager.post(url, params, l, tag);
    }

    public static boolean parseRegisterIMUser(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int status = jo.getInt(KEY_STATUS);
            // A reply counts as registered both when the call succeeded and when it returned
            // STATUS_REGISTERED.
            return status == STATUS_SUCCESS || status == STATUS_REGISTERED;
        } catch (Exception e) {
        }
        // Invalid JSON or a missing or non-integer status is swallowed by the empty catch and
        // reported as false.
        return false;
    }


    /**
     * @param receiverId 发送的对象
     * @param msg        种子信的内容
     */
    public static void sendSeMsg(long receiverId, String msg,
                                 RequestResultListener l, String tag) {
        String url = URL + "send";
        // Only the receiver and the content are posted; no sender id is added to the parameters.
        RequestParams params = new RequestParams("receiver_id" , receiverId)
                .put("content" , msg);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 处理发送种子信 api返回的数据
     *
     * @param result 返回的数据在这里是 SeMsg 对象
     */
    @NonNull
    public static DataBean parseSendSeMsg(String result) {
        // On success, mData is expected to be the "message" JSONObject, and it is replaced by the
        // parsed SeMsg.
        DataBean bean = oParse(result, "message");
        if (bean.mFlag) {
            SeMsg msg = new SeMsg((JSONObject) bean.mData);
            bean.mData = msg;
        }
        return bean;
    }
}
