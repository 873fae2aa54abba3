/*
 * Requests the growth-tree data for a user's habit and check-in day count, then parses the reply
 * into a TreeInfo stored in the DataBean.
 */
package com.ralneria.zz.api;

import com.ralneria.zz.entity.TreeInfo;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import org.json.JSONObject;

/**
 * 用于与"茁壮成长"树状图相关的api的交互
 */
public final class TreeAPI extends API {

    private static final String URL = "http://api.service.example/app/v2.php/MindNote/";

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private TreeAPI() {

    }

    public static void getTree(long user_id, long habit_id,int checkIn_days,
                               RequestResultListener l, String tag) {
        String url = URL + "getTreeInfo";
        RequestParams params = new RequestParams("user_id" , user_id)
                .put("habit_id" , habit_id).put("checkIn_days", checkIn_days);
        RequestManager.post(url, params, l, tag);
    }

    public static DataBean parseTree(String result) {
        // aParse is called without a key here. On success, its mData is cast straight to a
        // JSONObject for the TreeInfo constructor.
        DataBean bean = aParse(result);
        if (bean.mFlag) {
            TreeInfo tree = new TreeInfo((JSONObject) bean.mData);
            bean.mData = tree;
        }
        return bean;
    }

}
