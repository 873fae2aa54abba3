/*
 * Posts a timer record for a user and check-in, with a score and add time, to the Timer endpoint.
 */
package com.ralneria.zz.api;

import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;

/**
 * 工具类API
 */
public class ToolAPI extends API {


    private static final String URL = "http://api.service.example/app/v2.php/Timer/";

    /**
     * 添加计时器记录
     */
    public static void addTimer(long user_id, long check_in_id,
                                long score, long add_time, RequestResultListener l, String tag) {
        String url = URL + "addTimer";
        // All four values are sent as given, with no validation or conversion.
        RequestParams params = new RequestParams("user_id" , user_id)
                .put("check_in_id" , check_in_id).put("score" , score).put("add_time" , add_time);
        RequestManager.post(url, params, l, tag);
    }
}
