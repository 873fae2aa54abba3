/*
 * Adds, removes, checks and lists the current user's collected items. Each request posts user_id
 * from ZZUser.getMe(), plus either a collect type and item id or a page number, to the Collect
 * path with the caller's listener and tag. parseIsCollected and parseCollectionList decode the
 * replies.
 */
package com.ralneria.zz.api;

import com.ralneria.zz.entity.CollectContent;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAPI extends API {
    private static final String URL = "http://api.service.example/app/v2.php/Collect/";
    public static final long START_ID_FOR_FEEDS = -1;

    /**
     * Values for collectType, telling the server what kind of item uniqueId refers to.
     */
    public static final int COLLECT_TYPE_NOTE = 1;
    public static final int COLLECT_TYPE_UNIVERSITY_ACTIVITY = 2;
    public static final int COLLECT_TYPE_HELP_TEAM = 3;
    public static final int COLLECT_TYPE_AUCTION = 4;


    public static void addCollection(int collectType, long uniqueId, RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("collect_type", collectType).put("unique_id", uniqueId);
        RequestManager.post(URL + "addCollection", params, listener, string);
    }

    public static void cancelCollection(int collectType, long uniqueId, RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("collect_type", collectType).put("unique_id", uniqueId);
        RequestManager.post(URL + "cancelCollection", params, listener, string);
    }

    public static void isCollected(int collectType, long uniqueId, RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("collect_type", collectType).put("unique_id", uniqueId);
        RequestManager.post(URL + "isCollected", params, listener, string);
    }

    public static void listCollectionByTime(long page, RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("page", page);
        RequestManager.post(URL + "listCollectionByTime", params, listener, string);
    }

    /**
     * Reads data.is_collected directly rather than through API's parsers. Any non-zero status,
     * including the re-login code, returns -1 without starting reLogin, and so does malformed
     * JSON. Otherwise it returns the server's value.
     */
    public static int parseIsCollected(String json) {
        int isCollected = -1;
        try {
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt("status");
            if (status == 0) {
                isCollected = jo.getJSONObject("data").getInt("is_collected");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isCollected;
    }

    /**
     * On success, replaces data.notes with a list of CollectContent in array order, dropping any
     * element that throws JSONException.
     */
    public static DataBean parseCollectionList(String json) {
        DataBean dataBean = aParse(json, "notes");
        if (dataBean.mFlag) {
            JSONArray jsonArray = (JSONArray) dataBean.mData;
            List<CollectContent> resultCollectContentList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    resultCollectContentList.add(new CollectContent(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dataBean.mData = resultCollectContentList;
        }
        return dataBean;
    }

}
