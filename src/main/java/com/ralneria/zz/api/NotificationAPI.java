/*
 * Builds requests to the notification endpoints and turns their JSON replies into entity lists
 * inside a DataBean. getNoticeNew posts a page request for the current user, and parseNotis wraps
 * each entry of the reply in a semsg Notification. parseNotisWithFeeds and parseMindNoteDetails
 * read parallel arrays of notes, users and habits. parseFeeds then joins those arrays by id into
 * MindFeed objects with their comments and likes attached. findUser, findHabit and findMindFeed
 * act as the id lookups. Each parser leaves mData as it was when the bean's flag is false.
 */
package com.ralneria.zz.api;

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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关于通知的一些api
 */
public final class NotificationAPI extends API {

    /**
     * Base endpoint; each request method appends its action name to it.
     */
    private static final String URL = "http://api.service.example/app/v2.php/Notification/";

    /**
     * 默认历史通知的页面大小
     */
    public static final int DEFAULT_HISTORY_PAGESIZE = 10;

    /**
     * 默认未读通知的页面大小
     */
    private static final int DEFAULT_UNREAD_PAGESIZE = 100;

    /**
     * The class is final with a private constructor, so it is only used through its static
     * methods.
     */
    private NotificationAPI() {
    }

    /**
     * 获取新通知
     *
     * @param page 页码
     */
    public static void getNoticeNew(int page, RequestResultListener l,
                                    String tag) {
        String url = URL + "getNoticeNew";
        // Sends the page together with the current user's id from ZZUser.getMe(), which must
        // already be set. The page size sent is the literal 20.
        RequestParams params = new RequestParams("page", page).put("user_id", ZZUser.getMe().getId()).put("num", 20);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 解析获取新通知 api返回的数据
     */
    public static DataBean parseNotis(String result) {
        // On success, mData is expected to hold the "notis" array and is cast to JSONArray below.
        DataBean bean = aParse(result, "notis");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            List<Notification> notis = new ArrayList<Notification>();
            // For an empty array, mData becomes an empty list and json is left unset. Only a
            // non-empty reply keeps the raw text in json.
            if (ja.length() == 0) {
                bean.mData = notis;
            } else {
                for (int i = 0; i < ja.length(); i++) {
                    // optJSONObject yields null for a non-object element, and that null is handed
                    // to the constructor unchanged.
                    Notification noti = new Notification(ja.optJSONObject(i));
                    notis.add(noti);
                }
                bean.json = result;
                bean.mData = notis;
            }
        }
        return bean;
    }

    /**
     * 解析通知列表, 每条附上发送者与对应的心语 (notis, users, notes, habits), 给首页消息标签的通知页
     */
    @SuppressWarnings("unchecked")
    public static DataBean parseNotisWithFeeds(String result) {
        // The key order fixes the positions in the resulting list: 0 notis, 1 users, 2 notes, 3
        // habits. The casts below rely on that order.
        DataBean bean = parse(result, new String[]{"notis", "users", "notes", "habits"}, new Integer[]{1, 1, 1, 1});
        // The raw reply is stored before the flag check, so it is kept even when the flag is
        // false. The catch below replaces the bean and drops it.
        bean.json = result;
        if (bean.mFlag) {
            try {
                List<Object> data = (List<Object>) bean.mData;
                JSONArray ja = (JSONArray) data.get(0);
                // The users are parsed here to resolve senders. parseFeeds parses the same array
                // again for its own lookups.
                List<ZZUser> users = parseUsers((JSONArray) data.get(1));
                List<MindFeed> feeds = parseFeeds((JSONArray) data.get(2), (JSONArray) data.get(1), (JSONArray) data.get(3));
                List<com.ralneria.zz.entity.Notification> notis = new ArrayList<com.ralneria.zz.entity.Notification>();
                for (int i = 0; i < ja.length(); i++) {
                    com.ralneria.zz.entity.Notification noti = new com.ralneria.zz.entity.Notification(ja.getJSONObject(i));
                    noti.setSender(findUser(noti.getSenderId(), users));
                    // The notification's object id is matched against note ids. findMindFeed
                    // returns null when no feed carries that id, and the null is stored as is.
                    noti.setMindFeed(findMindFeed(noti.getObjectId(), feeds));
                    notis.add(noti);
                }
                bean.mData = notis;
            } catch (Exception e) {
                e.printStackTrace();
                bean = new DataBean(false, null);
            }
        }
        return bean;
    }

    /**
     * 从 MindFeed 的列表中找到心语 id 对应的 MindFeed 对象
     *
     * @return 心语 id 相符的 MindFeed, 找不到时为 null
     */
    protected static MindFeed findMindFeed(long uid, List<MindFeed> feeds) {
        // A linear scan in which the first feed whose note id equals the argument wins. A null
        // list or no match gives null. The parameter is compared with note ids, not user ids.
        if (feeds != null) {
            for (MindFeed mf : feeds) {
                if (uid == mf.getMindNote().getId()) {
                    return mf;
                }
            }
        }
        return null;
    }

    /**
     * 解析获取心语详情数据
     */
    public static DataBean parseMindNoteDetails(String result) {
        // keys and types are paired by index, and the list in mData follows this order: 0 notes, 1
        // users, 2 habits.
        String[] keys = {
                "notes", "users", "habits"
        };
        Integer[] types = {
                1, 1, 1
        };
        DataBean bean = null;
        // The try also covers parse itself, so a failure at any step yields DataBean(false, null).
        try {
            bean = parse(result, keys, types);
            bean.json = result;
            if (bean.mFlag) {
                @SuppressWarnings("unchecked")
                List<Object> data = (List<Object>) bean.mData;
                JSONArray checkIns = (JSONArray) data.get(0);
                JSONArray users = (JSONArray) data.get(1);
                JSONArray habits = (JSONArray) data.get(2);
                List<MindFeed> feeds = parseFeeds(checkIns, users, habits);
                bean.mData = feeds;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = new DataBean(false, null);
        }
        return bean;
    }

    /**
     * Joins each check-in entry with its author and habit by id, then attaches its comments and
     * likes. Any missing required key throws out of the whole method, so callers get no partial
     * list.
     */
    private static List<MindFeed> parseFeeds(JSONArray checkIns,
                                             JSONArray users, JSONArray habits) throws Exception {
        List<ZZUser> us = parseUsers(users);
        List<HotHabit> hs = new ArrayList<HotHabit>();
        // Habits are wrapped first so that every note below can be matched against the complete
        // list.
        for (int i = 0, len = habits.length(); i < len; i++) {
            hs.add(new HotHabit(habits.getJSONObject(i)));
        }

        List<MindFeed> feeds = new ArrayList<MindFeed>();
        for (int i = 0, len = checkIns.length(); i < len; i++) {
            JSONObject jo = checkIns.getJSONObject(i);
            // "note" is required: getJSONObject throws when it is absent.
            MindNote mindNote = new MindNote(jo.getJSONObject("note"));

            ZZUser user = findUser(mindNote.getUserId(), us);
            HotHabit habit = findHabit(mindNote.getHabitId(), hs);
            // check_in_times is optional and defaults to 0 when the key is missing.
            int checkinTimes = 0;
            if (jo.has("check_in_times")) {
                checkinTimes = jo.getInt("check_in_times");
            }
            MindFeed feed = new MindFeed(user, habit, mindNote, checkinTimes);

            // Comments are optional. The poster of each comment, and the user named by hasAt when
            // present, are resolved against the same user list.
            if (jo.has("comments")) {
                JSONArray cmts = jo.getJSONArray("comments");
                for (int j = 0, llen = cmts.length(); j < llen; j++) {
                    Comment cmt = new Comment(cmts.getJSONObject(j));
                    cmt.setPoster(findUser(cmt.getPosterId(), us));
                    if (cmt.hasAt()) {
                        cmt.setBeCmtUser(findUser(cmt.getBeAtUserId(), us));
                    }
                    feed.addComment(cmt);
                }
            }

            // Likes arrive under the "props" key. Each poster is resolved the same way as a
            // comment's poster.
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
     * A linear search by habit id in which the first match wins. A null list or no match returns
     * null.
     */
    protected static HotHabit findHabit(long hid, List<HotHabit> habits) {
        if (habits != null) {
            for (HotHabit h : habits) {
                if (hid == h.getId()) {
                    return h;
                }
            }
        }
        return null;
    }


}
