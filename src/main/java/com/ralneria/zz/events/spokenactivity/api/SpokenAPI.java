/*
 * Sends the spoken-activity requests to the Speech endpoints and turns their JSON replies into
 * entity objects. Each request method posts to URL plus an action name through RequestManager,
 * with the caller's listener and tag. Most of them add the current user's id from ZZUser.getMe().
 * The paired parse methods take the raw response string and run it through the inherited oParse,
 * aParse or parse. When the result's mFlag is set, they replace its mData with SpokenInfo,
 * SpokenBeforeInfo, SpokenCommunityInfo, SpokenUserDetailInfo or SpokenMindNote values.
 */
package com.ralneria.zz.events.spokenactivity.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.spokenactivity.entity.SpokenActivity;
import com.ralneria.zz.events.spokenactivity.entity.SpokenBeforeInfo;
import com.ralneria.zz.events.spokenactivity.entity.SpokenCommunityInfo;
import com.ralneria.zz.events.spokenactivity.entity.SpokenInfo;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
import com.ralneria.zz.events.spokenactivity.entity.SpokenUser;
import com.ralneria.zz.events.spokenactivity.entity.SpokenUserDetailInfo;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpokenAPI extends API {
    public static final String URL = "http://api.study.example/zhongzi/v2.php/Speech/";
    /**
     * This URL and CHALLENGE_URL end with "activity_id=", so callers append the id directly. For
     * example, appending 7 gives "...shareLastNotes?activity_id=7".
     */
    public static final String READ_SHARE_URL = "http://api.study.example/zhongzi/v2.php/Speech/shareLastNotes?activity_id=";
    public static final String CHALLENGE_URL = "http://api.study.example/zhongzi/v2.php/Speech/getTodayQuestion?activity_id=";


    public static void checkStudyInfo(final int activity_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("activity_id", activity_id).put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "checkStudyInfo", params, listener, tag);
    }

    /**
     * On success the returned object is treated as a JSONObject, serialised back to a string and
     * mapped by Gson onto SpokenInfo, which then becomes the bean's mData.
     */
    public static DataBean parseStudyInfo(String response) {
        DataBean dataBean = oParse(response, "");
        if (dataBean.mFlag) {
            JSONObject jo = (JSONObject) dataBean.mData;
            int status = jo.optInt("status");
            SpokenInfo spokenInfo = GsonUtils.getObject(jo.toString(), SpokenInfo.class);
            dataBean.mData = spokenInfo;
        }
        return dataBean;

    }


    public static void getInfoBeforeStudy(final int activity_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_id", activity_id);
        RequestManager.post(URL + "getInfoBeforeStudy", params, listener, tag);
    }

    /**
     * On success, SpokenBeforeInfo is built straight from the returned JSONObject and replaces
     * mData.
     */
    public static DataBean parseInfoBeforeStudy(String response) {
        DataBean dataBean = oParse(response, "");
        if (dataBean.mFlag) {
            JSONObject jo = (JSONObject) dataBean.mData;
            SpokenBeforeInfo spokenBeforeInfo = new SpokenBeforeInfo(jo);
            dataBean.mData = spokenBeforeInfo;
        }
        return dataBean;
    }

    public static void getInfoBetweenStudy(final int activity_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_id", activity_id);
        RequestManager.post(URL + "getInfoBetweenStudy", params, listener, tag);
    }

    /**
     * Only the note id is sent here; unlike most requests in this class, no user_id is added.
     */
    public static void getStudyNote(final long mind_note_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("id", mind_note_id);
        RequestManager.post(URL + "getStudyNote", params, listener, tag);
    }

    /**
     * The keys and flags arrays pair up by index. The first element of the parsed list is read as
     * the activity object and any second element as the user object.
     */
    public static DataBean parseInfoBetweenStudy(String response) {
        String[] keys = new String[]{"activity", "user"};
        Integer[] flags = {0, 0};
        DataBean dataBean = parse(response, keys, flags);
        if (dataBean.mFlag) {
            List<Object> objects = (List<Object>) dataBean.mData;
            SpokenCommunityInfo spokenCommunityInfo = new SpokenCommunityInfo();

            JSONObject activityJo = (JSONObject) objects.get(0);
            spokenCommunityInfo.setSpokenActivity(new SpokenActivity(activityJo));
            // The user is read only when the parsed list has a second element. A reply without it
            // leaves the community info's user unset, while the activity is always required.
            if (objects.size() > 1) {
                JSONObject userJo = (JSONObject) objects.get(1);
                spokenCommunityInfo.setSpokenUser(new SpokenUser(userJo));
            }
            dataBean.mData = spokenCommunityInfo;
        }
        return dataBean;
    }

    /**
     * Pages through notes by time, using next_id as the cursor for the next batch.
     */
    public static void listStudyNotesByTime(final int activity_id, final long next_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_id", activity_id).put("next_id", next_id);
        RequestManager.post(URL + "listStudyNotesByTime", params, listener, tag);
    }

    /**
     * A fresh DataBean is built, and its mData, mFlag and mInfo are copied from the aParse result
     * only on success. When aParse fails, the fresh bean is returned with its own default values.
     */
    @NonNull
    public static DataBean parseStudyNotes(String response) {
        DataBean dataBean = new DataBean();
        DataBean mindNotesBean = aParse(response, "notes");
        if (mindNotesBean.mFlag) {
            JSONArray notesJa = (JSONArray) mindNotesBean.mData;
            List<SpokenMindNote> actMindNotes = new ArrayList<SpokenMindNote>();
            for (int i = 0; i < notesJa.length(); i++) {
                // A note entry that cannot be read as a JSONObject is logged and skipped, so the
                // list can be shorter than the "notes" array.
                try {
                    actMindNotes.add(new SpokenMindNote(notesJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dataBean.mData = actMindNotes;
            dataBean.mFlag = mindNotesBean.mFlag;
            dataBean.mInfo = mindNotesBean.mInfo;
        }
        return dataBean;
    }

    public static void listStudyNotesByHot(final int activity_id, final long next_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_id", activity_id).put("next_id", next_id);
        RequestManager.post(URL + "listStudyNotesByHot", params, listener, tag);
    }

    public static DataBean parseNotesByHot(String response) {
        return null;
    }

    /**
     * Unlike the time and hot listings, this one pages by a page number rather than a next_id
     * cursor.
     */
    public static void listMyStudyNotes(final int activity_id, final int page, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_id", activity_id).put("page", page);
        RequestManager.post(URL + "listMyStudyNotes", params, listener, tag);
    }

    /**
     * The flags {1, 0} go with "notes" and "user" in that order. The code reads entry 0 back as a
     * JSONArray of notes and entry 1 as the user JSONObject.
     */
    public static DataBean parseMyStudyNotes(String response) {
        String[] keys = new String[]{"notes", "user"};
        Integer[] flags = {1, 0};
        DataBean dataBean = parse(response, keys, flags);
        if (dataBean.mFlag) {
            SpokenUserDetailInfo spokenUserDetailInfo = new SpokenUserDetailInfo();
            List<SpokenMindNote> spokenMindNoteList = new ArrayList<SpokenMindNote>();

            List<Object> objects = (List<Object>) dataBean.mData;
            JSONArray noteJa = (JSONArray) objects.get(0);
            for (int i = 0; i < noteJa.length(); i++) {
                spokenMindNoteList.add(new SpokenMindNote(noteJa.optJSONObject(i)));
            }
            spokenUserDetailInfo.setSpokenMindNoteList(spokenMindNoteList);
            // Unlike parseInfoBetweenStudy, the user entry is read without checking the list size,
            // so a successful parse must hold both entries.
            JSONObject userJo = (JSONObject) objects.get(1);
            spokenUserDetailInfo.setSpokenUser(new SpokenUser(userJo));
            dataBean.mData = spokenUserDetailInfo;
        }
        return dataBean;
    }

    /**
     * Gives a prop to a note for the current user; cancelStudyProp sends the same two parameters
     * to withdraw it.
     */
    public static void propStudyNote(final long activity_note_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_note_id", activity_note_id);
        RequestManager.post(URL + "propStudyNote", params, listener, tag);
    }

    public static void cancelStudyProp(final long activity_note_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_note_id", activity_note_id);
        RequestManager.post(URL + "cancelStudyProp", params, listener, tag);
    }

    /**
     * Passing -1 as be_commented_id leaves that parameter out, so only user_id, activity_note_id
     * and comment_text_content are sent. Any other value, such as 42, is added as
     * be_commented_id=42.
     */
    public static void studyComment(final long activity_note_id, final String comment_text_content, final long be_commented_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activity_note_id", activity_note_id).put("comment_text_content", comment_text_content);
        if (be_commented_id != -1) {
            params.put("be_commented_id", be_commented_id);
        }
        RequestManager.post(URL + "studyComment", params, listener, tag);
    }

    public static DataBean parseComment(String response) {
        return null;
    }

    /**
     * Sends the comment id together with the current user's id to the delete endpoint.
     */
    public static void deleteStudyComment(final long comment_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("comment_id", comment_id);
        RequestManager.post(URL + "deleteStudyComment", params, listener, tag);
    }

    /**
     * The note id is sent under the key activiyt_note_id, exactly as written, together with the
     * current user's id.
     */
    public static void getActivityPropsList(final long activiyt_note_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activiyt_note_id", activiyt_note_id);
        RequestManager.post(URL + "getActivityPropsList", params, listener, tag);
    }

    public static DataBean parseActivityPropsList(String response) {
        return null;
    }

    /**
     * The id is sent under the key activiyt_id, exactly as written, together with the current
     * user's id.
     */
    public static void listStudyQuestions(final long activiyt_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("activiyt_id", activiyt_id);
        RequestManager.post(URL + "listStudyQuestions", params, listener, tag);
    }

    public static DataBean parseStudyQuestions(String response) {
        return null;
    }

    /**
     * Builds the parameters one put at a time. It posts with a null tag, unlike the other request
     * methods, which take a tag from the caller.
     */
    public static void addStudyNote(long activity_id, String mind_note, RequestResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId());
        params.put("activity_id", activity_id);
        params.put("mind_note", mind_note);
        RequestManager.post(URL + "addStudyNote", params, listener, null);
    }

    /**
     * mFlag is not checked here. The note is built whenever the "mind_note" value parsed to a
     * non-null JSONObject; otherwise mData is left as oParse set it.
     */
    public static DataBean parseAddStudyNote(String response) {
        DataBean dataBean = oParse(response, "mind_note");
        JSONObject jo = (JSONObject) dataBean.mData;
        if (jo != null) {
            SpokenMindNote mindNote = new SpokenMindNote(jo);
            dataBean.mData = mindNote;
        }
        return dataBean;
    }

    /**
     * Only activity_id is sent; no user id is added to this request.
     */
    public static void getShareContent(final int activity_id, RequestResultListener listener, final String tag) {
        RequestParams params = new RequestParams("activity_id", activity_id);
        RequestManager.post(URL + "getShareContent", params, listener, tag);
    }


}
