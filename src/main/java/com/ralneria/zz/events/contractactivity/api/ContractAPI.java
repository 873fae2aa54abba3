/*
 * Wraps the pact (contract) endpoints of one remote service as static calls: each request method
 * fills a RequestParams and posts it to the base URL plus an endpoint name through RequestManager,
 * handing the listener and tag through unchanged. Each parse method turns a raw response string
 * into a DataBean, whose mFlag, mData and mInfo fields carry the outcome. The parse methods treat
 * a top-level "status" of 0 as success and read the payload from "data". The class keeps no state
 * besides the base URL. Many requests add the signed-in user's id, taken from ZZUser.getMe().
 */
package com.ralneria.zz.events.contractactivity.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.contractactivity.entity.ContractCheckinStatis;
import com.ralneria.zz.events.contractactivity.entity.ContractClassify;
import com.ralneria.zz.events.contractactivity.entity.ContractCountDown;
import com.ralneria.zz.events.contractactivity.entity.ContractDetail;
import com.ralneria.zz.events.contractactivity.entity.ContractGroupStatis;
import com.ralneria.zz.events.contractactivity.entity.ContractIsJoin;
import com.ralneria.zz.events.contractactivity.entity.ContractMindNote;
import com.ralneria.zz.events.contractactivity.entity.ContractNotice;
import com.ralneria.zz.events.contractactivity.entity.ContractShare;
import com.ralneria.zz.events.contractactivity.entity.ContractStatis;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and no instance is needed; the parse
 * method for mind notes relies on aParseData, which it gets from API.
 */
public class ContractAPI extends API {


    /**
     * Base path that every endpoint name is appended to; it ends with a slash, so names are added
     * without one, as in URL + "getClassify".
     */
    private final static String URL = "https://api.service.example/app/v2.php/pact/";

    /**
     * 活动分类
     */
    public static void getClassify(RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams();
        // Sends an empty parameter set, so the result depends only on the endpoint; parseClassify
        // reads the response shape this call gets back.
        RequestManager.post(URL + "getClassify", params, listener, tag);

    }

    /**
     * 解析获取活动分类
     */
    public static DataBean parseClassify(String jsonData) {

        // The bean is returned even when parsing fails; mFlag is set to true only after all four
        // groups parse.
        DataBean dataBean = new DataBean();

        // Keys are 0 to 3, shifted down by one from the JSON keys "1" to "4" read below.
        HashMap<Integer, List<ContractClassify>> classifyMaps = new HashMap<Integer, List<ContractClassify>>();

        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");

            // A non-zero status skips the loop and returns an empty map, with mFlag not set to
            // true.
            if (status == 0) {
                JSONObject joData = jo.getJSONObject("data");
                // Reads exactly the four group keys "1" to "4". If any is missing, getJSONArray
                // throws, and the groups already parsed stay in the map that is returned.
                for (int j = 1; j < 5; j++) {
                    List<ContractClassify> classifyList = new ArrayList<ContractClassify>();

                    // The loop index is turned into a string key, so j = 2 reads the array stored
                    // under "2".
                    JSONArray cfData = joData.getJSONArray(j
                            + "");

                    // The length is cached once, because the array is not changed while it is
                    // read.
                    int l = cfData.length();
                    for (int i = 0; i < l; i++) {
                        ContractClassify contractClassify = new ContractClassify();
                        contractClassify.setHabitId(cfData.getJSONObject(i).optInt(
                                "habit_id"));
                        contractClassify.setHabitName(cfData.getJSONObject(i).optString(
                                "habit_name"));
                        contractClassify.setPactId(cfData.getJSONObject(i).optInt(
                                "pact_id"));
                        contractClassify.setUserNum(cfData.getJSONObject(i).optInt(
                                "user_num"));
                        // Each item in group j gets that group's label from data.classify[j], so
                        // all items of one group share the same classify string; a missing label
                        // gives "" from optString.
                        contractClassify.setClassify(joData.getJSONObject("classify")
                                .optString(j + ""));
                        classifyList.add(contractClassify);
                    }
                    // Group j is stored at key j - 1, so the JSON group "1" becomes map entry 0
                    // and "4" becomes entry 3.
                    classifyMaps.put((j - 1), classifyList);
                }

                dataBean.mFlag = true;
            }
        } catch (JSONException e) {
            // The error is only printed; the caller sees it as mFlag not set to true.
            e.printStackTrace();
        }
        // The map is assigned outside the try, so mData is never left unset here, even on bad JSON
        // or a non-zero status.
        dataBean.mData = classifyMaps;
        return dataBean;
    }


    public static void getPactDetail(long actId, RequestResultListener listener, String tag) {
        // The long id is sent under the name "pact_id", the same key the parsers read back from
        // responses.
        RequestParams params = new RequestParams("pact_id", actId);
        RequestManager.post(URL + "getPactDetail", params, listener, tag);
    }


    /**
     * Copies the detail fields one to one into a ContractDetail; optInt gives 0 and optString
     * gives "" for any missing field, so absent fields never throw.
     */
    public static DataBean parsePactDetail(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            // The detail object is built before the status check, but it is only exposed through
            // mData when the status is 0.
            ContractDetail contractDetail = new ContractDetail();
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");

            if (status == 0) {
                JSONObject joData = jo.getJSONObject("data");

                contractDetail.setHabitId(joData.optInt("habit_id"));
                contractDetail.setTaskIntro(joData.optString("task_intro"));
                contractDetail.setRequirement(joData.optString("requirement"));
                contractDetail.setPeriod(joData.optInt("period"));
                contractDetail.setVacation(joData.optInt("vacation"));
                // Money is kept as a string, not a number, so the server's formatting is shown
                // unchanged.
                contractDetail.setMoney(joData.optString("money"));
                // The check-in start and close values stay strings; they are not parsed into times
                // here.
                contractDetail.setCheckinStart(joData.optString("checkin_start"));
                contractDetail.setCheckinClose(joData.optString("checkin_close"));
                contractDetail.setVacateIntro(joData.optString("vacate_intro"));
                contractDetail.setCheckIntro(joData.optString("check_intro"));
                contractDetail.setStateIntro(joData.optString("state_intro"));
                contractDetail.setFeeIntro(joData.optString("fee_intro"));
                contractDetail.setOtherIntro(joData.optString("other_intro"));

                dataBean.mFlag = true;
                dataBean.mData = contractDetail;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }


    public static void getPactStatis(long actId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("pact_id", actId);
        RequestManager.post(URL + "getPactStatis", params, listener, tag);
    }


    /**
     * Reads three summary fields of a pact; a non-zero status leaves mData unset and mFlag not set
     * to true.
     */
    public static DataBean parsePactStatis(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            ContractStatis contractStatis = new ContractStatis();
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                JSONObject joData = jo.getJSONObject("data");

                contractStatis.setPactId(joData.optInt("pact_id"));
                // The money total stays a string like the other amounts in this class, while the
                // user total is read as an int.
                contractStatis.setMoneyTotal(joData.optString("money_total"));
                contractStatis.setUserTotal(joData.optInt("user_total"));

                dataBean.mFlag = true;
                dataBean.mData = contractStatis;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }


    /**
     * Asks whether the current user has joined the pact; the user id comes from ZZUser.getMe()
     * when the call is made.
     */
    public static void isJoin(int pactId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId());
        RequestManager.post(URL + "isJoin", params, listener, tag);
    }


    /**
     * Builds the same parameters as isJoin and differs only in the endpoint name it posts to.
     */
    public static void isJoin2(int pactId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId());
        RequestManager.post(URL + "isJoin2", params, listener, tag);
    }

    /**
     * Unlike most parsers here, every outcome that parses sets mFlag to true; mData null then
     * means there is no join record, and a ContractIsJoin means there is one.
     */
    public static DataBean parseIsJoin(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            ContractIsJoin contractStatis = new ContractIsJoin();
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                // getJSONObject throws when "data" is absent or not an object, and the catch below
                // then leaves mFlag not set to true.
                JSONObject joData = jo.getJSONObject("data");

                if (joData != null) {
                    contractStatis.setPactId(joData.optInt("pact_id"));
                    contractStatis.setHabitId(joData.optInt("habit_id"));
                    contractStatis.setGroupId(joData.optInt("group_id"));
                    contractStatis.setRoundId(joData.optInt("round_id"));
                    // The group sequence is read as a string, while the other ids in the record
                    // are read as ints.
                    contractStatis.setGroupSeq(joData.optString("group_seq"));

                    dataBean.mFlag = true;
                    dataBean.mData = contractStatis;
                } else {
                    dataBean.mFlag = true;
                    dataBean.mData = null;
                }
            } else {
                // A non-zero status still counts as a parsed answer, with mFlag true and mData
                // null, so callers can tell "not joined" apart from broken JSON.
                dataBean.mFlag = true;
                dataBean.mData = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }


    public static void join(long actId, RequestResultListener listener, String tag) {
        // The parameters are chained, since put returns the params object; the user id goes first
        // and the pact id second.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put(
                "pact_id", actId);
        RequestManager.post(URL + "join", params, listener, tag);

    }


    /**
     * Only builds and sends the request; this class has no parser for its response.
     */
    public static void todayIsCheckin(long actId, RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put(
                "pact_id", actId);
        RequestManager.post(URL + "todayIsCheckin", params, listener, tag);
    }


    /**
     * Looks up a pact by habit id rather than by pact id.
     */
    public static void getHabitPact(long habitId, RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams("habit_id", habitId);
        RequestManager.post(URL + "getHabitPact", params, listener, tag);
    }


    /**
     * On success, mData holds a boxed Integer pact id read from "data.id"; a missing "id" gives 0
     * through optInt rather than an error.
     */
    public static DataBean parseHabitPact(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                JSONObject joData = jo.getJSONObject("data");

                if (joData != null) {
                    int pactId = joData.optInt("id");
                    dataBean.mFlag = true;
                    dataBean.mData = pactId;
                } else {
                    dataBean.mFlag = true;
                    dataBean.mData = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }


    /**
     * Sends the device's default time zone id, for example "Asia/Shanghai", next to the pact and
     * user ids.
     */
    public static void getGroupStatis(int pactId, RequestResultListener listener,
                                      String tag) {
        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId());
        // TimeZone.getDefault() is read on every call, so a change to the device time zone shows
        // up in the next request.
        params.put("tz", TimeZone.getDefault().getID());
        RequestManager.post(URL + "getGroupStatis", params, listener, tag);
    }


    /**
     * Builds a ContractGroupStatis from the group-level fields; round_id is read as a string here,
     * while parseIsJoin reads it as an int.
     */
    public static DataBean parseGroupStatis(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                JSONObject joData = jo.getJSONObject("data");

                ContractGroupStatis contractGroupStatis = new ContractGroupStatis();
                contractGroupStatis.setPactId(joData.optInt("pact_id"));
                contractGroupStatis.setMoneyTotal(joData.optString("money_total"));
                contractGroupStatis.setUserTotal(joData.optInt("user_total"));
                contractGroupStatis.setGroupId(joData.optInt("group_id"));
                // Income and money stay strings, like the other amounts in this class.
                contractGroupStatis.setInCome(joData.optString("income"));
                contractGroupStatis.setMoney(joData.optString("money"));
                contractGroupStatis.setRoundId(joData.optString("round_id"));
                contractGroupStatis.setTaskIntro(joData.optString("task_intro"));

                dataBean.mFlag = true;
                dataBean.mData = contractGroupStatis;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }


    /**
     * The free-text reason is sent as given; no length or empty check is done here.
     */
    public static void askForLeave(int pactId, String reason,
                                   RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId()).put("reason", reason);
        RequestManager.post(URL + "askForLeave", params, listener, tag);
    }


    /**
     * On success, mData is the int from the top-level "data" and mInfo is the server's "info"
     * message.
     */
    public static DataBean parseAskForLeave(String jsonData) {
        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                int data = jo.optInt("data");

                dataBean.mFlag = true;
                dataBean.mData = data;
                // getString throws if "info" is missing; by then mFlag and mData are already set,
                // so the bean keeps them and only mInfo stays unset.
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }


    public static void getCountdown(int pactId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId());
        RequestManager.post(URL + "getCountdown", params, listener, tag);
    }


    /**
     * Reads a countdown type and its seconds value; "secs" is kept as a string, so callers must
     * convert it before doing time math.
     */
    public static DataBean parseCountdown(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                ContractCountDown contractCountDown = new ContractCountDown();
                JSONObject joData = jo.getJSONObject("data");

                contractCountDown.setType(joData.optInt("type"));
                contractCountDown.setSecs(joData.optString("secs"));

                dataBean.mFlag = true;
                dataBean.mData = contractCountDown;
                // As in parseAskForLeave, a missing "info" throws after mFlag and mData are
                // already set.
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }

    /**
     * The ids are boxed Longs and are unboxed with longValue(), so a null pactId, habitId or
     * checkInId throws a NullPointerException before any request is sent.
     */
    public static void checkinAndAddMindNote(Long pactId, Long habitId, Long checkInId
            , String mindnote, File mindPic, int cropX, int cropY, int cropWidth,
                                             int cropHeight, RequestResultListener listener) {

        RequestParams params = new RequestParams();
        // The crop fields are sent only when cropWidth is positive; with cropWidth 0 the image
        // crop parameters are left out entirely, whatever cropX, cropY and cropHeight hold.
        if (cropWidth > 0) {
            params.put("user_id", ZZUser.getMe().getId());
            params.put("habit_id", habitId.longValue());
            params.put("check_in_id", checkInId.longValue());
            params.put("mind_note", mindnote);
            params.put("crop_x", cropX);
            params.put("crop_y", cropY);
            params.put("crop_width", cropWidth);
            params.put("crop_height", cropHeight);
            params.put("pact_id", pactId.longValue());
        } else {
            params.put("user_id", ZZUser.getMe().getId());
            params.put("habit_id", habitId.longValue());
            params.put("check_in_id", checkInId.longValue());
            params.put("mind_note", mindnote);
            params.put("pact_id", pactId.longValue());
        }
        // The time zone id is added in both branches, after the branch-specific fields.
        params.put("tz", TimeZone.getDefault().getID());

        // Uses the RequestManager overload that also takes a form field name and a File, sending
        // the picture under "mind_pic"; the tag is null, so this request carries no tag.
        RequestManager.post(URL + "checkinAndAddMindNote", params, "mind_pic", mindPic,
                listener, null);
    }


    /**
     * Posts to "removeMindNote" with the note id, the check-in id and the pact id, so the server
     * gets the full context of the note being removed.
     */
    public static void deleteFeed(long mindnoteId, long checkInId, int pactId,
                                  RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put(
                "mind_note_id", mindnoteId).put("pact_id", pactId).put("check_in_id",
                checkInId);
        RequestManager.post(URL + "removeMindNote", params, listener, tag);
    }



    /**
     * Posts to "propMindNote" with the note id and the current user id; cancelLike sends the same
     * two parameters to the undo endpoint.
     */
    public static void likeFeed(long mindNoteId, RequestResultListener listener,
                                String tag) {
        RequestParams params = new RequestParams("mind_note_id", mindNoteId).put(
                "user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "propMindNote", params, listener, tag);
    }



    public static void cancelLike(long mindNoteId, RequestResultListener listener,
                                  String tag) {
        RequestParams params = new RequestParams("mind_note_id", mindNoteId).put(
                "user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "cancelPropMindNote", params, listener, tag);
    }


    /**
     * A beCommentedId of -1 is the marker for "no target comment", and in that case
     * be_commented_id is left out of the request.
     */
    public static void commentFeed(long mindNoteId, long beCommentedId,
                                   String content, RequestResultListener listener,
                                   String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put(
                "mind_note_id", mindNoteId).put("comment_text_content", content);
        // Any value other than -1, including 0, is sent as be_commented_id.
        if (beCommentedId != -1) {
            params.put("be_commented_id", beCommentedId);
        }
        RequestManager.post(URL + "commentMindNote", params, listener, tag);
    }


    /**
     * Sends both the comment id and the id of the note it belongs to.
     */
    public static void deleteComment(long commentId, long mindNoteId,
                                     RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put(
                "comment_id", commentId).put("mind_note_id", mindNoteId);
        RequestManager.post(URL + "deleteCommentMindNote", params, listener, tag);
    }


    /**
     * Page size and prop count are both fixed at 10; only page, userId and actId vary between
     * calls.
     */
    public static void getGroupMindNotes(int page, long userId, long actId,
                                         RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("num",
                10).put("user_id", userId).put("prop_num",
                10);
        params.put("page", page);
        params.put("pact_id", actId);

        RequestManager.post(URL + "getGroupMindNotes", params, listener, tag);
    }


    /**
     * Builds the same parameters as getGroupMindNotes and differs only in the endpoint.
     */
    public static void getAllMindNotes(int page, long userId, long actId,
                                       RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("num",
                10).put("user_id", userId).put("prop_num",
                10);
        params.put("page", page);
        params.put("pact_id", actId);

        RequestManager.post(URL + "getAllMindNotes", params, listener, tag);
    }


    /**
     * Builds the same parameters as the other mind-note list calls; here userId is the user whose
     * notes are listed, which need not be the signed-in user.
     */
    public static void getUserMindNotes(int page, long userId, long actId,
                                        RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams("num",
                10).put("user_id", userId).put("prop_num",
                10);
        params.put("page", page);
        params.put("pact_id", actId);

        RequestManager.post(URL + "getUserMindNotes", params, listener, tag);
    }


    /**
     * 解析获取心情列表
     */
    @NonNull
    public static DataBean parseContractMindNotes(String jsonData) {

        // A separate bean is built so the result always holds a List of ContractMindNote, never
        // the raw JSONArray from aParseData.
        DataBean actDataBean = new DataBean();
        DataBean dataBean = aParseData(jsonData);
        // Takes this path only when aParseData reports success and gives a non-null payload; that
        // payload is cast to JSONArray, so any other payload type throws ClassCastException.
        if (dataBean.mFlag && dataBean.mData != null) {

            JSONArray notesJa = (JSONArray) dataBean.mData;
            List<ContractMindNote> actMindNotes = new ArrayList<ContractMindNote>();
            // Each entry contributes only the first object of its "notes" array, paired with that
            // entry's check_status.
            for (int i = 0; i < notesJa.length(); i++) {
                // The try sits inside the loop, so one broken entry is printed and skipped while
                // the rest are still added; three entries with the second broken give a list of
                // two.
                try {
                    actMindNotes.add(new ContractMindNote(notesJa.getJSONObject(i)
                            .getJSONArray("notes").getJSONObject(0), notesJa
                            .getJSONObject(i).optInt("check_status")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            actDataBean.mData = actMindNotes;
            actDataBean.mFlag = dataBean.mFlag;
            actDataBean.mInfo = dataBean.mInfo;
        } else {
            // Failure from aParseData still returns mFlag true with an empty list, which keeps the
            // @NonNull result usable as a list without null checks.
            actDataBean.mFlag = true;
            List<ContractMindNote> actMindNotes = new ArrayList<ContractMindNote>();
            actDataBean.mData = actMindNotes;
            actDataBean.mInfo = dataBean.mInfo;
        }
        return actDataBean;
    }


    /**
     * The reason code and the free-text reason are exclusive: a non-zero reason sends only
     * "reason", while 0 sends only "other_reason".
     */
    public static void reportMindNote(long userId, long mindnoteId, int reason,
                                      long actId, String otherReason,
                                      RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams("mindnote_id", mindnoteId).put(
                "reported_user_id", userId).put("user_id", ZZUser.getMe().getId()).put(
                "pact_id", actId);
        // Because 0 selects the free-text path, 0 cannot be sent as a reason code.
        if (reason != 0) {
            params.put("reason", reason);
        } else {
            params.put("other_reason", otherReason);
        }
        RequestManager.post(URL + "reportMindNote", params, listener, tag);
    }


    /**
     * On success, mData is set to the empty string instead of a payload, so callers should check
     * mFlag and not mData.
     */
    public static DataBean parseReportMindNote(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                dataBean.mFlag = true;
                dataBean.mData = "";
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    public static void hasNotice(int pactId, RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId());
        RequestManager.post(URL + "hasNotice", params, listener, tag);
    }


    /**
     * On success, mData is the int from the top-level "data", and optInt turns a missing value
     * into 0.
     */
    public static DataBean parseHasNotice(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                dataBean.mFlag = true;
                dataBean.mData = jo.optInt("data");
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }


    public static void getNotice(int pactId, RequestResultListener listener, String tag) {

        // The page is fixed at 1, so this call only ever fetches the first page of notices.
        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId()).put("page", 1);
        RequestManager.post(URL + "getNotice", params, listener, tag);
    }


    /**
     * Builds a list of ContractNotice from the "data" array; the checkin and mindnote ids are read
     * as longs, while the other ids are read as ints.
     */
    public static DataBean parseGetNotice(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {

                List<ContractNotice> notices = new ArrayList<ContractNotice>();
                // getJSONArray throws when "data" is missing or not an array, and that case ends
                // in the catch with mFlag not set to true.
                JSONArray joData = jo.getJSONArray("data");
                if (joData != null) {
                    for (int i = 0; i < joData.length(); i++) {
                        ContractNotice notice = new ContractNotice();
                        JSONObject jNotice = joData.getJSONObject(i);
                        notice.setType(jNotice.optInt("type"));
                        notice.setId(jNotice.optInt("id"));
                        notice.setUserId(jNotice.optInt("user_id"));
                        notice.setPactId(jNotice.optInt("pact_id"));
                        notice.setRoundId(jNotice.optInt("round_id"));
                        notice.setContent(jNotice.optString("content"));
                        // optLong gives 0 when the notice has no check-in id, so 0 stands for
                        // "none" in the stored notice.
                        notice.setCheckinId(jNotice.optLong("checkin_id"));
                        notice.setMindnoteId(jNotice.optLong("mindnote_id"));
                        notice.setStatus(jNotice.optInt("status"));
                        notice.setNoticeTime(jNotice.optString("notice_time"));
                        notices.add(notice);
                    }

                    // mFlag is set after the loop, so a bad element throws before the flag is set
                    // and no partial list is returned.
                    dataBean.mFlag = true;
                    dataBean.mData = notices;
                    dataBean.mInfo = jo.getString("info");
                } else {
                    dataBean.mFlag = true;
                    dataBean.mData = null;
                    dataBean.mInfo = jo.getString("info");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }


    public static void getCheckinStatis(int pactId, RequestResultListener listener, String tag) {

        RequestParams params = new RequestParams("pact_id", pactId).put("user_id",
                ZZUser.getMe().getId());
        RequestManager.post(URL + "getCheckinStatis", params, listener, tag);
    }


    /**
     * Copies period, check-in count and vacation count; note the camelCase key "checkinOk", unlike
     * the snake_case keys used elsewhere in this class.
     */
    public static DataBean parseCheckinStatis(String jsonData) {

        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {

                ContractCheckinStatis checkinStatis = new ContractCheckinStatis();
                JSONObject joData = jo.getJSONObject("data");
                checkinStatis.setPeriod(joData.optInt("period"));
                checkinStatis.setCheckinOk(joData.optInt("checkinOk"));
                checkinStatis.setVacation(joData.optInt("vacation"));

                dataBean.mFlag = true;
                dataBean.mData = checkinStatis;
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    /**
     * Sends six fields plus an image under "pact_pic" in one request; the tag is null, the same as
     * in checkinAndAddMindNote.
     */
    public static void state(String reason, long mindNoteId, long checkInId, int pactId, int noticeId, File trackPic, RequestResultListener listener
    ) {

        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId());
        params.put("mindnote_id", mindNoteId);
        params.put("checkin_id", checkInId);
        params.put("reason", reason);
        params.put("pact_id", pactId);
        params.put("notice_id", noticeId);


        // Uses the file-upload overload of RequestManager.post, which also takes a form field name
        // and a File.
        RequestManager.post(URL + "state", params, "pact_pic", trackPic, listener, null);
    }


    /**
     * Has the same shape as parseHasNotice: on success, mData holds the int from the top-level
     * "data" and mInfo holds "info".
     */
    public static DataBean parseState(String jsonData) {
        DataBean dataBean = new DataBean();
        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");

            if (status == 0) {
                dataBean.mFlag = true;
                dataBean.mData = jo.optInt("data");
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }


    /**
     * Sends only the current user id; this class has no parser for its response.
     */
    public static void getWinMoney(RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams().put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getWinMoney", params, listener, tag);
    }


    public static void userGotMoney(RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams().put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "userGotMoney", params, listener, tag);
    }

    /**
     * Sends no parameters; the share response can be read with parseShareHabitPact if it has the
     * same fields.
     */
    public static void getSharePactPage(RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams();
        RequestManager.post(URL + "getSharePactPage", params, listener, tag);
    }


    /**
     * Sends only the habit and pact ids, so the share page it asks for is not tied to a user.
     */
    public static void getShareHabitPactPage(long pactId, long habitId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams().put("habit_id", habitId).put("pact_id", pactId);
        RequestManager.post(URL + "getShareHabitPactPage", params, listener, tag);
    }


    /**
     * Posts to the same endpoint as getShareHabitPactPage and differs only by adding the current
     * user id.
     */
    public static void getShareHabitPactGroupPage(long pactId, long habitId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams().put("user_id", ZZUser.getMe().getId()).put("habit_id", habitId).put("pact_id", pactId);
        RequestManager.post(URL + "getShareHabitPactPage", params, listener, tag);
    }

    /**
     * On success, the four share fields are copied into a ContractShare as strings, with "" for
     * any that are missing.
     */
    public static DataBean parseShareHabitPact(String jsonData) {

        DataBean dataBean = new DataBean();

        try {
            JSONObject jo = new JSONObject(jsonData);
            int status = jo.getInt("status");
            if (status == 0) {
                ContractShare share = new ContractShare();
                JSONObject joData = jo.getJSONObject("data");
                share.setDescription(joData.optString("description"));
                share.setPicurl(joData.optString("picurl"));
                share.setTitle(joData.optString("title"));
                share.setUrl(joData.optString("url"));

                dataBean.mFlag = true;
                dataBean.mData = share;
                // As in the other parsers, a missing "info" throws after mFlag and mData are
                // already set.
                dataBean.mInfo = jo.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }


}
