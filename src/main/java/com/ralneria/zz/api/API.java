/*
 * Turns the server's JSON envelope into DataBean results for the API subclasses. Each parse
 * variant first reads an integer status. The re-login code starts a session refresh, or in
 * oParseReLogin an immediate logout and process restart. Any other non-zero code yields a bean
 * with mFlag false and the server's info message. Zero yields a successful bean whose mData holds
 * the part of the data field chosen by the variant. A JSON error is printed and the bean is
 * returned as built up to that point, and notify then routes a finished bean to a
 * ResponseListener.
 */
package com.ralneria.zz.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_INFO = "info";

    // 返回的数据类型枚举
    public static final int OTYPE_I = 3;// int

    /**
     * These are type codes for parse's objectTypes array. OTYPE_I above is public, while these are
     * visible only to subclasses and the package.
     */
    protected static final int OTYPE_JO = 0;// JSONObject
    protected static final int OTYPE_JA = 1;// JSONArray
    protected static final int OTYPE_S = 2; // String
    protected static final int OTYPE_L = 4;// long
    protected static final int OTYPE_B = 5;// boolean
    private static final int STATUS_SUCCESS = 0;  // 请求数据成功的返回码
    private static final int STATUS_OFFLINE = 10103; // 需要重新登录的返回码

    /**
     * Protected, so only subclasses and the package can create instances; every method here is
     * static.
     */
    protected API() {
        super();
    }


    /**
     * Picks several values out of the data object. keys[i] is read with the getter chosen by
     * objectTypes[i], so the arrays are parallel and objectTypes must be at least as long as keys.
     * A null or absent key is skipped, and so is an unknown type code, which shifts later values
     * down the list. For example, keys {a, b, c} with b null give mData = [a, c]. When keys or
     * types are null or empty, a success sets mFlag but leaves mData untouched.
     */
    public static DataBean parse(String json, String[] keys, Integer[] objectTypes) {
        DataBean bean = new DataBean();
        try {
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt(KEY_STATUS);
            // On the re-login code the bean keeps its freshly constructed fields while reLogin
            // starts a session refresh.
            if (status == STATUS_OFFLINE) {
                reLogin();
            } else if (status != STATUS_SUCCESS) {
                bean.mFlag = false;
                bean.mData = null;
                bean.mInfo = jo.getString(KEY_INFO);
            } else {
                if (keys != null && keys.length > 0 && objectTypes != null && objectTypes.length > 0) {
                    jo = jo.getJSONObject(KEY_DATA);
                    List<Object> datas = new ArrayList<Object>();
                    int l = keys.length;
                    for (int i = 0; i < l; i++) {
                        String key = keys[i];
                        if (!jo.isNull(key)) {
                            switch (objectTypes[i]) {
                                case OTYPE_I:
                                    datas.add(jo.getInt(key));
                                    break;
                                case OTYPE_JO:
                                    datas.add(jo.getJSONObject(key));
                                    break;
                                case OTYPE_JA:
                                    datas.add(jo.getJSONArray(key));
                                    break;
                                case OTYPE_S:
                                    datas.add(jo.getString(key));
                                    break;
                                case OTYPE_B:
                                    // The field is read as an int and turned into a Boolean by
                                    // Tool.int2bool, so it must arrive as a number.
                                    datas.add(Tool.int2bool(jo.getInt(key)));
                                    break;
                                case OTYPE_L:
                                    datas.add(jo.getLong(key));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    bean.mData = datas;
                }
                bean.mFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;

    }

    /**
     * Returns the data object, or, when objectKey is non-empty, the object nested under that key
     * inside data. It also stores the raw json and the status on the bean. With an empty key, an
     * absent data field gives null mData through optJSONObject. With a key, an absent data field
     * or key throws, and the catch returns the bean before mFlag is set to true.
     */
    public static DataBean oParse(String json, String objectKey) {
        DataBean bean = new DataBean();
        try {
            bean.json = json;
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt(KEY_STATUS);
            bean.mStatus = status;
            if (status == STATUS_OFFLINE) {
                bean.mInfo = "";
                reLogin();
            } else if (status != STATUS_SUCCESS) {
                bean.mFlag = false;
                bean.mData = null;
                bean.mInfo = jo.getString(KEY_INFO);
            } else {
                if (TextUtils.isEmpty(objectKey)) {
                    bean.mData = jo.optJSONObject(KEY_DATA);
                } else {
                    bean.mData = jo.getJSONObject(KEY_DATA).getJSONObject(objectKey);
                }
                bean.mFlag = true;
                bean.mInfo = jo.getString(KEY_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Handles the envelope like aParse(String), except that the re-login code logs the user out
     * and restarts the process right away instead of trying reLogin first.
     */
    public static DataBean oParseReLogin(String json) {
        DataBean bean = new DataBean();

        try {
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt(KEY_STATUS);
            if (status == STATUS_OFFLINE) {
                ZZUser.logout();
                Tool.restartProcess();
                bean.mInfo = "";
            } else if (status != STATUS_SUCCESS) {
                bean.mFlag = false;
                bean.mData = null;
                bean.mInfo = jo.getString(KEY_INFO);
            } else {
                bean.mFlag = true;
                if (!jo.isNull(KEY_DATA)) {
                    bean.mData = jo.getJSONObject(KEY_DATA);
                }
                bean.mInfo = jo.getString(KEY_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Asks UserAPI for a fresh session. The user is logged out and the process restarted only when
     * that reply again carries the re-login code. A request error is ignored, since requestError
     * has an empty body.
     */
    private static void reLogin() {
        UserAPI.reLogin(new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.getInt(KEY_STATUS);
                    if (status == STATUS_OFFLINE) {
                        ZZUser.logout();
                        Tool.restartProcess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, null);
    }

    /**
     * Returns the array stored under arrayKey inside the data object. A null or absent data field
     * still succeeds, with mData left untouched. A data object that lacks arrayKey throws, so the
     * bean comes back before mFlag is set to true.
     */
    public static DataBean aParse(String json, String arrayKey) {
        DataBean bean = new DataBean();
        try {
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt(KEY_STATUS);
            if (status == STATUS_OFFLINE) {
                bean.mInfo = "";
                reLogin();
            } else if (status != STATUS_SUCCESS) {
                bean.mFlag = false;
                bean.mData = null;
                bean.mInfo = jo.getString(KEY_INFO);
            } else {
                if (!jo.isNull(KEY_DATA)) {
                    bean.mData = jo.getJSONObject(KEY_DATA).getJSONArray(arrayKey);

                }
                bean.mFlag = true;
                bean.mInfo = jo.getString(KEY_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;

    }

    /**
     * Returns the whole data object. A null or absent data field still succeeds, with mData left
     * untouched.
     */
    public static DataBean aParse(String json) {
        DataBean bean = new DataBean();
        try {
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt(KEY_STATUS);

            if (status == STATUS_OFFLINE) {
                bean.mInfo = "";
                reLogin();
            } else if (status != STATUS_SUCCESS) {
                bean.mFlag = false;
                bean.mData = null;
                bean.mInfo = jo.getString(KEY_INFO);
            } else {
                bean.mFlag = true;
                if (!jo.isNull(KEY_DATA)) {
                    bean.mData = jo.getJSONObject(KEY_DATA);
                }
                bean.mInfo = jo.getString(KEY_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Same flow as aParse(String), but for replies whose data field is itself an array.
     */
    public static DataBean aParseData(String json) {
        DataBean bean = new DataBean();
        try {
            JSONObject jo = new JSONObject(json);
            int status = jo.getInt(KEY_STATUS);

            if (status == STATUS_OFFLINE) {
                bean.mInfo = "";
                reLogin();
            } else if (status != STATUS_SUCCESS) {
                bean.mFlag = false;
                bean.mData = null;
                bean.mInfo = jo.getString(KEY_INFO);
            } else {
                bean.mFlag = true;
                if (!jo.isNull(KEY_DATA)) {
                    bean.mData = jo.getJSONArray(KEY_DATA);
                }
                bean.mInfo = jo.getString(KEY_INFO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Passes mData to onSucceed or mInfo to onFailed depending on mFlag; a null listener makes
     * this a no-op.
     */
    protected static void notify(DataBean bean, ResponseListener listener) {
        if (listener != null) {
            if (bean.mFlag) {
                listener.onSucceed(bean.mData);
            } else {
                listener.onFailed(bean.mInfo);
            }
        }
    }

    /**
     * 回調接口
     */
    public static interface ResponseListener {
        public void onSucceed(Object o);

        public void onFailed(String info);
    }

    /**
     * Builds a ZZUser from each array element, in order. An element that raises JSONException is
     * printed and dropped, so the list can be shorter than ja.
     */
    public static List<ZZUser> parseUsers(JSONArray ja) {
        List<ZZUser> us = new ArrayList<ZZUser>();
        int l = ja.length();
        for (int i = 0; i < l; i++) {
            try {
                ZZUser u = new ZZUser(ja.getJSONObject(i));
                us.add(u);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return us;
    }

    /**
     * Linear search for the first user whose id equals uid. Returns null when users is null or has
     * no match.
     */
    protected static ZZUser findUser(long uid, List<ZZUser> users) {
        if (users != null) {
            Iterator<ZZUser> iterator = users.iterator();
            while (iterator.hasNext()) {
                ZZUser user = iterator.next();
                if (uid == user.getId()) {
                    return user;
                }
            }
        }
        return null;
    }

}
