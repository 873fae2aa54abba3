/*
 * Sends check-in requests for the current user's habits and turns check-in replies into CheckIns
 * objects. Every request builder puts the id from ZZUser.getMe() into its params. It then posts to
 * the CheckIn path plus a method name, passing the caller's listener and tag through to
 * RequestManager. The parse helpers take the raw reply string, run it through API's envelope
 * parsers and convert the result on success.
 */
package com.ralneria.zz.api;

import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckIns;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Timestamp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CheckInAPI extends API {

    /**
     * Base path; each request appends its method name, as in URL + "checkIn".
     */
    private static final String URL = "http://api.service.example/app/v2.php/CheckIn/";

    /**
     * Private: the class only offers static helpers.
     */
    private CheckInAPI() {
        super();
    }

    /**
     * Passes -1 as the check-in time, which the full form treats as a sign to leave check_in_time
     * out of the request.
     */
    public static void checkIn(long habitId,
                               RequestResultListener listener, String tag) {
        checkIn(Long.valueOf(habitId), Long.valueOf(-1L), listener, tag);
    }

    /**
     * Both arguments are unboxed, so a null habitId or checkInTime throws before any request is
     * sent. time_zone is getTimeZoneInterval divided by 1000, so an interval of 28800000 is sent
     * as 28800.
     */
    public static void checkIn(Long habitId, Long checkInTime,
                               RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe()
                .getId()).put("habit_id", habitId.longValue());
        if (checkInTime.longValue() != -1L)
            params.put("check_in_time", checkInTime.longValue());
        params.put("time_zone", Timestamp.getTimeZoneInterval() / 1000L);
        RequestManager.post(URL + "checkIn", params, listener, tag);
    }

    /**
     * Reads data.check_in through oParse and, on success, replaces mData with a CheckIns built
     * from it; a failed bean is returned unchanged.
     */
    public static DataBean parseCheckIn(String json) {
        DataBean bean = oParse(json, "check_in");
        if (bean.mFlag) {
            JSONObject jo = (JSONObject) bean.mData;
            bean.mData = new CheckIns(jo);
        }
        return bean;
    }

    /**
     * Both ids are unboxed, so neither may be null.
     */
    public static void cancelCheckIn(Long checkInId, Long habitId,
                                     RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("habit_id", habitId.longValue()).put(
                "user_id", ZZUser.getMe().getId()).put("check_in_id",
                checkInId.longValue());
        RequestManager.post(URL + "cancelCheckIn", params, listener, tag);
    }

    /**
     * Always sends next_check_in_time, along with the same divided-by-1000 time_zone as checkIn.
     */
    public static void getLastWeekCheckIn(long habitId, long nextCheckInTime,
                                          RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe()
                .getId()).put("habit_id", habitId).put("next_check_in_time",
                nextCheckInTime).put("time_zone",
                Timestamp.getTimeZoneInterval() / 1000L);
        RequestManager.post(URL + "getLastWeekCheckIn", params, listener, tag);
    }

    /**
     * Passes a null num, so the longer form leaves that field out.
     */
    public static void getCheckInList(Long habitId, Long nextCheckInTime,
                                      RequestResultListener listener, String tag) {
        getCheckInList(habitId, nextCheckInTime, null, listener, tag);
    }

    /**
     * nextCheckInTime and num are optional, and a null value leaves that field out of the request;
     * habitId must not be null because it is unboxed.
     */
    public static void getCheckInList(Long habitId, Long nextCheckInTime,
                                      Long num, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe()
                .getId()).put("habit_id", habitId.longValue());
        if (nextCheckInTime != null)
            params.put("next_check_in_time", nextCheckInTime.longValue());
        if (num != null)
            params.put("num", num.longValue());
        RequestManager.post(URL + "getCheckInList", params, listener, tag);
    }

    public static void getAllCheckInList(long habitId,
                                         RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe()
                .getId()).put("habit_id", habitId);
        RequestManager.post(URL + "getAllCheckInList", params, listener, tag);
    }

    /**
     * On success, replaces mData with a List of CheckIns, one per element of data.check_ins, in
     * array order.
     */
    public static DataBean parseCheckInList2(String json) {
        DataBean bean = aParse(json, "check_ins");
        if (bean.mFlag) {
            List<CheckIns> checkIns = new ArrayList<>();
            JSONArray ja = (JSONArray) bean.mData;
            for (int i = 0; i < ja.length(); i++) {
                checkIns.add(new CheckIns(ja.optJSONObject(i)));
            }
            bean.mData = checkIns;
        }
        return bean;
    }

    /**
     * Returns the raw check_ins array, or null when the reply failed or carried no array.
     */
    public static JSONArray parseCheckInList(String json) {
        DataBean bean = aParse(json, "check_ins");
        JSONArray ja = null;
        if (bean.mFlag && bean.mData != null)
            ja = (JSONArray) bean.mData;
        return ja;
    }

}
