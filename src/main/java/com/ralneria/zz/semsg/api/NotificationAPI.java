/*
 * Static helpers for the notification endpoints: one posts a paged announcement request, and the
 * others turn JSON replies into entity lists inside a DataBean. parseNotis maps the notis array to
 * Notification objects. parseMindNoteDetails extracts the notes, users and habits arrays, and
 * parseFeeds joins them. Each note is matched to its author and habit by id, and its comments and
 * likes get their posters resolved from the same user list. findMindFeed and findHabit do linear
 * scans that return the first match or null.
 */
package com.ralneria.zz.semsg.api;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.semsg.entity.Notification;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationAPI extends API {

    public static final int DEFAULT_HISTORY_PAGESIZE = 10;
    private static final int DEFAULT_UNREAD_PAGESIZE = 100;
    private final static String URL = "http://api.zz.example/zz/v2.php/Notification/";

    private NotificationAPI() {
    }

    /**
     * 获取公告
     */
    public static void getNoticeNew(int page, RequestResultListener listener, String tag) {
        // The page number comes from the caller, while the page size is fixed at 20 rather than
        // taken from the page-size constants.
        RequestParams params = new RequestParams("page", page).put("user_id", ZZUser.getMe().getId()).put("num", 20);
        RequestManager.post(URL + "getNoticeNew", params, listener, tag);
    }

    public static DataBean parseNotis(String json) {
        DataBean db = aParse(json, "notis");
        // When mFlag is set, mData is cast to JSONArray, so the notis key must hold an array.
        if (db.mFlag) {
            JSONArray ja = (JSONArray) db.mData;
            // An empty array yields an empty list and leaves db.json unset; only a non-empty
            // result stores the raw json.
            if (ja.length() == 0) {
                db.mData = new ArrayList<Notification>();
            } else {
                List<Notification> notis = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    Notification noti = new Notification(ja.optJSONObject(i));
                    notis.add(noti);
                }
                db.json = json;
                db.mData = notis;
            }
        }
        return db;
    }

    private static List<MindFeed> parseFeeds(JSONArray notes, JSONArray users, JSONArray habits) throws Exception {
        List<ZZUser> us = parseUsers(users);
        List<HotHabit> hs = new ArrayList<>();
        // Habits are built before the notes loop so that each note can look up its habit;
        // getJSONObject throws on a non-object entry, and parseMindNoteDetails turns that into a
        // failed DataBean.
        for (int i = 0, len = habits.length(); i < len; i++) {
            hs.add(new HotHabit(habits.getJSONObject(i)));
        }
        List<MindFeed> feeds = new ArrayList<>();
        for (int i = 0, len = notes.length(); i < len; i++) {
            JSONObject jo = notes.getJSONObject(i);
            MindNote mindNote = new MindNote(jo.getJSONObject("note"));
            // The author and habit are null when their ids are missing from the users or habits
            // arrays.
            ZZUser user = findUser(mindNote.getUserId(), us);
            HotHabit habit = findHabit(mindNote.getHabitId(), hs);
            int checkinTimes = 0;
            // check_in_times is optional and counts as 0 when absent.
            if (jo.has("check_in_times")) {
                checkinTimes = jo.getInt("check_in_times");
            }
            MindFeed feed = new MindFeed(user, habit, mindNote, checkinTimes);
            if (jo.has("comments")) {
                JSONArray cmts = jo.getJSONArray("comments");
                for (int j = 0, llen = cmts.length(); j < llen; j++) {
                    Comment cmt = new Comment(cmts.getJSONObject(j));
                    cmt.setPoster(findUser(cmt.getPosterId(), us));
                    // The at-target user is looked up only when the comment reports an at;
                    // otherwise it is left unset.
                    if (cmt.hasAt()) {
                        cmt.setBeCmtUser(findUser(cmt.getBeAtUserId(), us));
                    }
                    feed.addComment(cmt);
                }
            }
            if (jo.has("props")) {
                JSONArray likes = jo.getJSONArray("props");
                for (int j = 0, llen = likes.length(); j < llen; j++) {
                    Like like = new Like(likes.getJSONObject(j));
                    like.setPoster(findUser(like.getPosterId(), us));
                    feed.addLike(like);
                }
            }
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * Matches uid against the note id, not the user id; a null list or no match returns null.
     */
    protected static MindFeed findMindFeed(long uid, List<MindFeed> feeds) {
        if (feeds != null) {
            for (MindFeed feed : feeds) {
                if (uid == feed.getMindNote().getId()) {
                    return feed;
                }
            }
        }
        return null;
    }

    public static DataBean parseMindNoteDetails(String json) {
        DataBean db = null;
        String[] keys = new String[]{"notes", "users", "habits"};
        Integer[] types = new Integer[]{1, 1, 1};
        try {
            db = parse(json, keys, types);
            db.json = json;
            if (db.mFlag) {
                // The list order follows keys, so index 0 holds notes, 1 users and 2 habits.
                List<Object> data = (List<Object>) db.mData;
                JSONArray checkIns = (JSONArray) data.get(0);
                JSONArray users = (JSONArray) data.get(1);
                JSONArray habits = (JSONArray) data.get(2);
                db.mData = parseFeeds(checkIns, users, habits);
            }
        } catch (Exception e) {
            e.printStackTrace();
            db = new DataBean(false, null);
        }
        return db;
    }

    /**
     * Linear scan by habit id; with duplicate ids the first one wins, and a null list or no match
     * returns null.
     */
    protected static HotHabit findHabit(long hid, List<HotHabit> habits) {
        if (habits != null) {
            for (HotHabit habit : habits) {
                if (hid == habit.getId()) {
                    return habit;
                }
            }
        }
        return null;
    }


}
