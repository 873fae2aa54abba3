/*
 * Requests and parses habit data for the current user and others. Actions include listing,
 * creating, joining, quitting, hanging up and waking habits, sorting, privacy, reminders, search,
 * hot and category lists, previews and expert lists. Request methods build RequestParams, most
 * with the current user's id, and post to a Habit endpoint through RequestManager. The parse
 * methods take a response's JSON, run aParse on a named array field, and on success replace mData
 * with a typed list. They skip entries that fail to parse.
 */
package com.ralneria.zz.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralneria.zz.entity.HabitPreview;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class HabitAPI extends API {
    /**
     * Base address for the habit endpoints; each method appends its action name.
     */
    private static final String URL = "http://api.habits.example/app/v2.php/Habit/";
    /**
     * Public page size, e.g. for callers paging habit lists.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Sent as "num" by searchHabits, so a search asks for up to 50 results.
     */
    public static final int DEFAULT_SEARCH_PAGE_SIZE = 50;

    private HabitAPI() {

    }

    /**
     * 获取自己的习惯
     */
    public static void getMyHabits(RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getList", params, requestResultListener, tag);
    }

    /**
     * 获取自己的习惯列表
     */
    public static void getHabitList(RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getHabitList", params, requestResultListener, tag);
    }

    /**
     * 解析自己的习惯
     */
    @NonNull
    public static DataBean parseMyHabits(String json) {
        // Reads the "habits" array; on success mData becomes List<MyHabit>.
        DataBean bean = aParse(json, "habits");
        if (bean.mFlag) {
            List<MyHabit> myHabits = new ArrayList<MyHabit>();
            // A successful response with no habits array still yields an empty list instead of
            // null, so callers can iterate without a null check.
            if (bean.mData != null) {
                JSONArray ja = (JSONArray)bean.mData;
                int l = ja.length();
                for (int i = 0; i < l; i ++) {
                    try {
                        myHabits.add(new MyHabit(ja.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            bean.mData = myHabits;
        }
        return bean;
    }

    /**
     * 创建习惯
     */
    public static void createHabit(String name, RequestResultListener requestResultListener, String tag) {
        // The creator is always the signed-in user; only the habit name comes from the caller.
        RequestParams params = new RequestParams("name", name)
                .put("creating_user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "addHabit", params, requestResultListener, tag);
    }

    /**
     * 同步习惯排序
     */
    public static void syncHabitRank(String sort, RequestResultListener requestResultListener, String tag) {
        // sort_string is sent exactly as the caller built it; no format is applied here.
        RequestParams params = new RequestParams("sort_string", sort)
                .put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "habitSortSynchronize", params, requestResultListener, tag);
    }

    /**
     * 加入习惯
     */
    public static void joinHabit(long hid, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("habit_id", hid);
        RequestManager.post(URL + "joinHabit", params, requestResultListener, tag);
    }

    /**
     * 设置闹钟
     * @param hid 习惯id
     * @param time 提醒时间
     * @param remark 提醒内容
     * @param recycle 循环周期
     */
    public static void setAlarm(long hid, int time, String remark, int type, String recycle, int isOn, int soundOpt, RequestResultListener handler, String tag) {
        // Parameters are put one by one instead of chained. type, isOn and soundOpt map to
        // remind_type, is_on and is_remind.
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId());
        params.put("habit_id", hid);
        params.put("notes", remark);
        params.put("remind_time", time);
        params.put("remind_type", type);
        params.put("recycle", recycle);
        params.put("is_on", isOn);
        params.put("is_remind", soundOpt);
        // The listener argument is named handler here but is passed to RequestManager like the
        // others.
        RequestManager.post(URL + "addReminder", params, handler, tag);
    }

    /**
     * 取消闹钟
     */
    public static void cancelAlarm(long hid, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("habit_id", hid);
        RequestManager.post(URL + "cancelReminder", params, requestResultListener, tag);
    }

    /**
     * 习惯隐私设置
     */
    public static void setPrivacy(long habitId, int privacy, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("habit_id", habitId)
                .put("private", privacy);
        RequestManager.post(URL + "setPrivateHabit", params, requestResultListener, tag);
    }

    /**
     * 退出习惯
     */
    public static void quitHabit(long hid, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("habit_id", hid);
        RequestManager.post(URL + "quitHabit", params, requestResultListener, tag);
    }

    /**
     * 挂起习惯
     */
    public static void hangUpHabit(long hid, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("habit_id", hid);
        RequestManager.post(URL + "habitHang", params, requestResultListener, tag);
    }

    /**
     * 激活习惯
     */
    public static void wakeUpHabit(long hid, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("habit_id", hid);
        RequestManager.post(URL + "habitWakeUp", params, requestResultListener, tag);
    }

    /**
     * 搜索习惯
     */
    public static void searchHabits(String name, RequestResultListener requestResultListener, String tag) {
        // The result count is fixed at DEFAULT_SEARCH_PAGE_SIZE; no page number is sent.
        RequestParams params = new RequestParams("name", name).put("num", DEFAULT_SEARCH_PAGE_SIZE);
        RequestManager.post(URL + "searchHabit", params, requestResultListener, tag);
    }

    /**
     * 获取热门习惯
     */
    public static void getHotHabits(RequestResultListener requestResultListener, String tag) {
        // Null is passed for params, so the request carries no fields and no user id.
        RequestManager.post(URL + "recommendChoiceHabits", null, requestResultListener, tag);
    }

    /**
     * 解析热门习惯
     */
    public static DataBean parseHotHabits(String json) {
        // On success mData becomes List<HotHabit>, and the loop applies the name filter below.
        DataBean bean = aParse(json, "habits");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray)bean.mData;
            List<HotHabit> list = new ArrayList<HotHabit>();
            int l = ja.length();
            for (int i = 0; i < l; i ++) {
                try {
                    HotHabit hotHabit = new HotHabit(ja.getJSONObject(i));
                    // Only entries with a non-empty name are kept. An array of three habits where
                    // one has an empty name yields a list of two.
                    if (!TextUtils.isEmpty(hotHabit.getName())) {
                        list.add(new HotHabit(ja.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = list;
        }
        return bean;
    }

    /**
     * 获取分类习惯
     */
    public static void getJoinHabits(int classify_id, RequestResultListener requestResultListener, String tag) {
        // Only the category id is sent; the response is read with parseJoinHabits.
        RequestParams params = new RequestParams("classify_id", classify_id);
        RequestManager.post(URL + "habitClassify", params, requestResultListener, tag);
    }

    /**
     * 获取分类习惯 解析
     */
    public static DataBean parseJoinHabits(String json) {
        // On success mData becomes List<JoinHabit>; entries that fail to parse are logged and
        // dropped.
        DataBean bean = aParse(json, "habits");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray)bean.mData;
            List<JoinHabit> list = new ArrayList<JoinHabit>();
            int l = ja.length();
            for (int i = 0; i < l; i ++) {
                try {
                    list.add(new JoinHabit(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = list;
        }
        return bean;
    }
/**
 * 获取用户习惯列表预览
 * @param noteNum 每个习惯所拉取的数量
 */
    public static void getHabitListPreview(long loadUid, int noteNum, RequestResultListener handler, String tag) {
        // loadUid is the user whose habits are previewed, while mine_id is always the signed-in
        // user. This lets the same call serve one's own profile or someone else's.
        RequestParams params = new RequestParams("user_id", loadUid).put("note_num", noteNum).put("mine_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getHabitListPreview", params, handler, tag);
    }
    public static DataBean parseHabitListPreview(String json) {
        DataBean bean = aParse(json, "habits");
        // The raw response is stored before the flag check, so bean.json is set even when parsing
        // reports failure.
        bean.json = json;
        if (bean.mFlag) {
            JSONArray ja = (JSONArray)bean.mData;
            List<HabitPreview> list = new ArrayList<HabitPreview>();
            int l = ja.length();
            for (int i = 0; i < l; i ++) {
                try {
                    list.add(new HabitPreview(ja.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.mData = list;
        }
        return bean;
    }
    
    public static void getHabitDarenList(long habitId, RequestResultListener handler, String tag) {
        // The number of experts requested is fixed at 10.
        RequestParams params = new RequestParams("habit_id", habitId).put("num", 10);
        RequestManager.post(URL + "getExpertList", params, handler, tag);
    }


    @NonNull
    public static DataBean parseHabitDarenList(String json) {
        // Reads the "users" array; on success mData becomes List<ZZUser>, and any entry that
        // throws during parsing is skipped.
        DataBean bean = aParse(json, "users");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray)bean.mData;
            List<ZZUser> list = new ArrayList<ZZUser>();
            int l = ja.length();
            for (int i = 0; i < l; i ++) {
                try {
                    list.add(new ZZUser(ja.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.mData = list;
        }
        return bean;
    }
}
