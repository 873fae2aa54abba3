/*
 * Builds POST requests for the fighting-activity server methods and turns their JSON replies into
 * entity objects. Each request method puts its ids and fields into RequestParams and posts to the
 * shared base URL with the server method name appended. The result goes to the caller's
 * RequestResultListener. Each parse method takes a raw JSON reply string and pulls keyed objects
 * and arrays out of it with the inherited parse, oParse and aParse helpers. It then wraps them in
 * ACTActivity, ACTUniversity, ACTUser, ACTMindNote and similar objects, returned in a bean or info
 * object whose mFlag tells success. All members are static and no state is kept between calls.
 */
package com.ralneria.zz.events.fightingactivity.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ACTResult;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.entity.ACTActivity;
import com.ralneria.zz.events.fightingactivity.entity.ACTApplyInfo;
import com.ralneria.zz.events.fightingactivity.entity.ACTBaseActivityInfo;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindFeed;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.events.fightingactivity.entity.ACTPrizeInfo;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUser;
import com.ralneria.zz.events.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static, and the class extends API to reach the parse, oParse and aParse helpers
 * it calls unqualified.
 */
public class ACTAPI extends API {
    /**
     * Server method names are appended straight after the trailing slash, so the slash must stay
     * or every request path breaks.
     */
    private static final String URL = "https://api.habits.example/app/v2.php/Activity/";

    /**
     * Posts the current user's id and the activity id; the user comes from ZZUser.getMe() at call
     * time.
     */
    public static void getInfoBeforeActivity(long activityId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId);
        RequestManager.post(URL + "getInfoBeforeActivity", params, listener, tag);
    }

    /**
     * Asks parse for activity (object), universities (array) and user (object). On success, mData
     * is replaced by an ACTApplyInfo holding the parsed pieces. On failure the bean is returned as
     * parse left it and the ACTApplyInfo is dropped.
     */
    public static DataBean parseInfoBeforeActivity(String json) {
        String[] keys = {"activity", "universities", "user"};
        // 0 = JSON object, 1 = JSON array
        Integer[] types = {0, 1, 0};
        DataBean bean = parse(json, keys, types);
        ACTApplyInfo actApplyInfo = new ACTApplyInfo();
        if (bean.mFlag) {
            List<Object> data = (List<Object>) bean.mData;
            JSONObject actJo = (JSONObject) data.get(0);
            JSONArray universityJa = (JSONArray) data.get(1);
            ACTActivity actActivity;
            List<ACTUniversity> actUniversityList;
            // The user is read only when parse returned a third entry; with two entries the
            // ACTApplyInfo keeps no user.
            if(data.size() > 2){
                JSONObject userJo = (JSONObject) data.get(2);
                ACTUser actUser = parseACTUser(userJo);
                actApplyInfo.setmActUser(actUser);
            }
            actActivity = parseACTActivity(actJo);
            actUniversityList = parseUniversities(universityJa);
            actApplyInfo.setmActivity(actActivity);
            actApplyInfo.setmUniversityList(actUniversityList);
            // mData changes type here, from List<Object> to ACTApplyInfo, so callers must check
            // mFlag before casting it.
            bean.mData = actApplyInfo;
        }
        return bean;
    }

    private static ACTUser parseACTUser(JSONObject userJo) {
        return new ACTUser(userJo);
    }

    /**
     * Builds one ACTUniversity per array element, in order. An element that getJSONObject rejects
     * is logged and skipped, so the list can be shorter than the array: 3 elements with one bad
     * one give 2 entries.
     */
    private static List<ACTUniversity> parseUniversities(JSONArray universityJa) {
        List<ACTUniversity> actUniversityList = new ArrayList<>();
        for (int i = 0; i < universityJa.length(); i++) {
            try {
                actUniversityList.add(new ACTUniversity(universityJa.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actUniversityList;
    }

    private static ACTActivity parseACTActivity(JSONObject actJo) {
        return new ACTActivity(actJo);
    }

    /**
     * join_key is sent as given, alongside the current user's id and the activity id.
     */
    public static void joinActivity(long activity_id, String join_key, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id)
                .put("join_key", join_key);
        RequestManager.post(URL + "joinActivity", params, listener, tag);
    }

    /**
     * Reads activity, universities and user with separate oParse and aParse calls instead of one
     * parse call. Success rests on the activity key alone: mFlag and mInfo are copied from its
     * bean, and universities and user are only built when it succeeded.
     */
    public static ACTUserActivityInfo parseJoinActivity(String json) {
        ACTUserActivityInfo actUserActivityInfo = new ACTUserActivityInfo();
        DataBean actActivityBean = oParse(json, "activity");
        DataBean actUniversitiesBean = aParse(json, "universities");
        DataBean actUserBean = oParse(json, "user");
        if (actActivityBean.mFlag) {
            JSONObject jo = (JSONObject) actActivityBean.mData;
            ACTActivity actActivity = new ACTActivity(jo);
            actUserActivityInfo.setActActivity(actActivity);
            JSONArray ja = (JSONArray) actUniversitiesBean.mData;
            List<ACTUniversity> actUniversitiesList = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    actUniversitiesList.add(new ACTUniversity(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            actUniversitiesBean.mData = actUniversitiesList;
            actUserActivityInfo.setActUniversities(actUniversitiesList);
            // The user is optional: a null bean or null mData leaves the info without a user while
            // keeping activity and universities.
            if (actUserBean != null && actUserBean.mData != null) {
                JSONObject userJo = (JSONObject) actUserBean.mData;
                ACTUser actUser = new ACTUser(userJo);
                actUserBean.mData = actUser;
                actUserActivityInfo.setActUser(actUser);
            }
        }
        actUserActivityInfo.mFlag = actActivityBean.mFlag;
        actUserActivityInfo.mInfo = actActivityBean.mInfo;
        return actUserActivityInfo;
    }

    /**
     * Same parameters as getInfoBeforeActivity, posted to a different server method.
     */
    public static void getInfoAfterActivity(long activity_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id);
        RequestManager.post(URL + "getInfoAfterActivity", params, listener, tag);
    }

    @NonNull
    public static DataBean parseInfoAfterActivity(String json) {
        String[] keys = {"activity", "universities", "user"};
        Integer[] types = {0, 1, 0};
        DataBean bean = parse(json, keys, types);
        ACTResult actResult = new ACTResult();
        if (bean.mFlag) {
            List<Object> data = (List<Object>) bean.mData;
            JSONObject actJo = (JSONObject) data.get(0);
            JSONArray universitiesJa = (JSONArray) data.get(1);
            ACTUser actUser = null;
            List<ACTUniversity> actUniversityList;
            if (data.size() > 2) {
                JSONObject userJo = (JSONObject) data.get(2);
                actUser = parseACTUser(userJo);
                actResult.setActUser(actUser);
            }
            // With two entries from parse, actUser stays null and universities are parsed. With
            // three, parseACTUser returns a new object, so this block is skipped.
            if (actUser == null) {
                actUniversityList = parseUniversities(universitiesJa);
                actResult.setActUniversityList(actUniversityList);
            }
            ACTActivity actActivity = parseACTActivity(actJo);
            actResult.setActActivity(actActivity);
            bean.mData = actResult;
        }
        return bean;
    }

    /**
     * The image goes as the file field named mind_pic and no tag is passed. The crop fields are
     * sent only when crop_width is positive. For example, crop_width 0 with crop_height 200 sends
     * just user_id, activity_id and mind_note.
     */
    public static void addActivityNote(long activity_id, String mind_note, File mind_pic, int crop_x, int crop_y, int crop_width, int crop_height, RequestResultListener listener) {
        RequestParams params = new RequestParams();
        if (crop_width > 0) {
            params.put("user_id", ZZUser.getMe().getId());
            params.put("activity_id", activity_id);
            params.put("mind_note", mind_note);
            params.put("crop_x", crop_x);
            params.put("crop_y", crop_y);
            params.put("crop_width", crop_width);
            params.put("crop_height", crop_height);
        } else {
            params.put("user_id", ZZUser.getMe().getId());
            params.put("activity_id", activity_id);
            params.put("mind_note", mind_note);
        }

        RequestManager.post(URL + "addActivityNote", params, "mind_pic", mind_pic, listener, null);
    }

    @NonNull
    public static DataBean parseAddActivityNote(String json) {
        DataBean bean = new DataBean();
        DataBean mindNoteBean = oParse(json, "mind_note");
        if (mindNoteBean.mFlag) {
            JSONObject noteJo = (JSONObject) mindNoteBean.mData;
            ACTMindNote mindNote = new ACTMindNote(noteJo);
            bean.mData = mindNote;
            bean.mFlag = mindNoteBean.mFlag;
            bean.mInfo = mindNoteBean.mInfo;
        }
        return bean;
    }

    /**
     * page is passed through unchanged with the user and activity ids.
     */
    public static void listMyActivityNotes(long activity_id, int page, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id)
                .put("page", page);
        RequestManager.post(URL + "listMyActivityNotes", params, listener, tag);
    }

    @NonNull
    public static DataBean parseListMyActivityNotes(String json) {
        DataBean bean = new DataBean();
        DataBean mindNotesBean = aParse(json, "notes");
        DataBean universitiesBean = aParse(json, "universities");
        DataBean userBean = oParse(json, "user");
        if (userBean.mFlag) {
            ACTMindFeed mindFeed = new ACTMindFeed();
            JSONArray notesJa = (JSONArray) mindNotesBean.mData;
            List<ACTMindNote> actMindNotes = new ArrayList<>();
            // Notes keep the server's array order, so the feed shows them in reply order.
            for (int i = 0; i < notesJa.length(); i++) {
                try {
                    actMindNotes.add(new ACTMindNote(notesJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray ja = (JSONArray) universitiesBean.mData;
            List<ACTUniversity> actUniversities = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    actUniversities.add(new ACTUniversity(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject userJo = (JSONObject) userBean.mData;
            ACTUser actUser = new ACTUser(userJo);
            mindFeed.setUser(actUser);
            mindFeed.setListUniversities(actUniversities);
            mindFeed.setListMindNotes(actMindNotes);
            bean.mData = mindFeed;
            bean.mFlag = userBean.mFlag;
            bean.mInfo = userBean.mInfo;
        }
        return bean;
    }

    /**
     * Posts the current user's id and the activity id.
     */
    public static void getActivityInfo(long activity_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id);
        RequestManager.post(URL + "getActivityInfo", params, listener, tag);
    }

    @NonNull
    public static ACTUserActivityInfo parseActivityInfo(String json) {
        ACTUserActivityInfo actUserActivityInfo = new ACTUserActivityInfo();
        DataBean actActivityBean = oParse(json, "activity");
        DataBean actUniversitiesBean = aParse(json, "universities");
        if (actActivityBean.mFlag) {
            JSONObject jo = (JSONObject) actActivityBean.mData;
            ACTActivity actActivity = new ACTActivity(jo);
            actUserActivityInfo.setActActivity(actActivity);
            JSONArray ja = (JSONArray) actUniversitiesBean.mData;
            List<ACTUniversity> actUniversitiesList = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    actUniversitiesList.add(new ACTUniversity(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            actUniversitiesBean.mData = actUniversitiesList;
            actUserActivityInfo.setActUniversities(actUniversitiesList);
            // Scoped to the user step only, so a failure here cannot undo the activity and
            // university results above.
            try {
                DataBean actUserBean = oParse(json, "user");
                if (actUserBean != null && actUserBean.mData != null) {
                    JSONObject userJo = (JSONObject) actUserBean.mData;


                    ACTUser actUser = new ACTUser(userJo);
                    actUserBean.mData = actUser;
                    actUserActivityInfo.setActUser(actUser);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // mFlag and mInfo come from the activity key even when the user step failed.
        actUserActivityInfo.mFlag = actActivityBean.mFlag;
        actUserActivityInfo.mInfo = actActivityBean.mInfo;
        return actUserActivityInfo;
    }

    /**
     * Takes the same parameters as listActivityNotesByHot; only the server method differs, and
     * next_id is sent as given.
     */
    public static void listActivityNotesByTime(long activity_id, long next_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id)
                .put("next_id", next_id);
        RequestManager.post(URL + "listActivityNotesByTime", params, listener, tag);
    }

    /**
     * Argument names are camelCase here, but the posted keys are still activity_id and next_id.
     */
    public static void listActivityNotesByHot(long activityId, long nextId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId)
                .put("next_id", nextId);
        RequestManager.post(URL + "listActivityNotesByHot", params, listener, tag);
    }

    /**
     * On success, mData becomes a List<ACTMindNote> in reply order, with unreadable elements
     * skipped. When the notes key fails, a fresh DataBean is returned without mindNotesBean's flag
     * or info.
     */
    @NonNull
    public static DataBean parseActivityNotesByHot(String json) {
        DataBean bean = new DataBean();
        DataBean mindNotesBean = aParse(json, "notes");
        if (mindNotesBean.mFlag) {
            JSONArray notesJa = (JSONArray) mindNotesBean.mData;
            List<ACTMindNote> actMindNotes = new ArrayList<>();
            for (int i = 0; i < notesJa.length(); i++) {
                try {
                    actMindNotes.add(new ACTMindNote(notesJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = actMindNotes;
            bean.mFlag = mindNotesBean.mFlag;
            bean.mInfo = mindNotesBean.mInfo;
        }
        return bean;
    }

    /**
     * Sends only the current user and the note id.
     */
    public static void propActivityNote(long activity_note_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activity_note_id);
        RequestManager.post(URL + "propActivityNote", params, listener, tag);
    }

    /**
     * Same parameters as propActivityNote, posted to cancelActivityProp.
     */
    public static void cancelActivityProp(long activity_note_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activity_note_id);
        RequestManager.post(URL + "cancelActivityProp", params, listener, tag);
    }

    /**
     * A beCommentedId of -1 leaves be_commented_id out of the request. For example, 42 is sent as
     * be_commented_id=42, while -1 sends only user, note id and text.
     */
    public static void activityComment(long activity_note_id, String comment_text_content, long beCommentedId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activity_note_id)
                .put("comment_text_content", comment_text_content);
        if (beCommentedId != -1)
            params.put("be_commented_id", beCommentedId);

        RequestManager.post(URL + "activityComment", params, listener, tag);
    }

    /**
     * Sends the current user and the comment id.
     */
    public static void deleteActivityComment(long comment_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("comment_id", comment_id);
        RequestManager.post(URL + "deleteActivityComment", params, listener, tag);
    }

    /**
     * Sends only the id; unlike the other requests here, it carries no user_id.
     */
    public static void getActivityNoteDetail(long id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("id", id);
        RequestManager.post(URL + "getActivityNoteDetail", params, listener, tag);
    }

    @NonNull
    public static DataBean parseActivityNoteDetail(String json) {
        DataBean bean = new DataBean();
        DataBean mindNotesBean = aParse(json, "notes");
        DataBean zzuserBean = aParse(json, "users");
        if (mindNotesBean.mFlag) {
            JSONArray notesJa = (JSONArray) mindNotesBean.mData;
            List<ACTMindNote> actMindNotes = new ArrayList<>();
            for (int i = 0; i < notesJa.length(); i++) {
                try {
                    actMindNotes.add(new ACTMindNote(notesJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray userJa = (JSONArray) zzuserBean.mData;
            for (int i = 0; i < userJa.length(); i++) {
                try {
                    actMindNotes.add(new ACTMindNote(userJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = actMindNotes;
            bean.mFlag = mindNotesBean.mFlag;
            bean.mInfo = mindNotesBean.mInfo;
        }
        return bean;
    }

    /**
     * Sends the current user and the activity id.
     */
    public static void receiveTicket(long activity_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id);
        RequestManager.post(URL + "receiveTicket", params, listener, tag);
    }

    @NonNull
    public static DataBean parseReceiveTicket(String json) {
        String[] keys = new String[]{"activity", "user"};
        Integer[] types = new Integer[]{0, 0};
        DataBean bean = parse(json, keys, types);
        ACTPrizeInfo actPrizeInfo = new ACTPrizeInfo();
        if (bean.mFlag) {
            List<Object> data = (List<Object>) bean.mData;
            JSONObject actjo = (JSONObject) data.get(0);
            JSONObject userJo = (JSONObject) data.get(1);
            ACTActivity actActivity = parseACTActivity(actjo);
            ACTUser actUser = parseACTUser(userJo);
            actPrizeInfo.setActUser(actUser);
            actPrizeInfo.setActActivity(actActivity);
            // On success, mData becomes an ACTPrizeInfo holding the activity and user.
            bean.mData = actPrizeInfo;
        }
        return bean;
    }

    /**
     * Same parameters as receiveTicket, posted to consumeTicket.
     */
    public static void consumeTicket(long activity_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id);
        RequestManager.post(URL + "consumeTicket", params, listener, tag);
    }

    /**
     * Sends the current user and the activity id.
     */
    public static void checkActivityInfo(long activity_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activity_id);
        RequestManager.post(URL + "checkActivityInfo", params, listener, tag);
    }

    @NonNull
    public static DataBean parseCheckActivityInfo(String json) {
        DataBean bean = new DataBean();
        JSONObject jo;
        try {
            jo = new JSONObject(json);
            ACTBaseActivityInfo activityInfo = new ACTBaseActivityInfo(jo.getJSONObject("data"));
            bean.mData = activityInfo;
            bean.mInfo = jo.getString("info");
            int status = jo.getInt("status");
            bean.mFlag = status == 0 ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * user_id comes from the caller rather than ZZUser.getMe(), so another user's id can be sent.
     */
    public static void getShareInfo(long activity_id, long user_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("activity_id", activity_id);
        RequestManager.post(URL + "checkActivityInfo", params, listener, tag);
    }

    /**
     * user_id is also caller-supplied here, together with the activity and note ids.
     */
    public static void deleteActivityNote(long activity_id, long user_id, long activity_note_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", user_id)
                .put("activity_id", activity_id)
                .put("activity_note_id", activity_note_id);
        RequestManager.post(URL + "deleteActivityNote", params, listener, tag);
    }

    @NonNull
    public static DataBean parseDeleteActivityNote(String json) {
        DataBean bean = new DataBean();
        JSONObject jo;
        try {
            jo = new JSONObject(json);
            int status = jo.getInt("status");
            bean.mInfo = jo.getString("info");
            bean.mFlag = status == 0 ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
