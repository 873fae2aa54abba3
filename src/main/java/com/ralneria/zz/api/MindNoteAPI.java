/*
 * Builds form requests for mind-note endpoints (feeds, likes, comments, complaints, deletion,
 * error reports and note uploads) and posts them through RequestManager or a dedicated OkHttp
 * client. It also turns the server's JSON replies into MindFeed, Comment and ZZUser objects inside
 * a DataBean. Most requests read the current user's id from ZZUser.getMe(), so a logged-in user
 * must exist before they are called. Paging calls take a next id or time and leave it out when it
 * equals the -1 sentinel, so the first page goes out without a cursor. The parsers start from
 * aParse, oParse or parse in the API base class and replace bean.mData only when bean.mFlag is
 * true.
 */
package com.ralneria.zz.api;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.progressnetwork.ProgressHelper;
import com.ralneria.zz.networks.progressnetwork.ProgressListener;
import com.ralneria.zz.util.DataBean;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and the private constructor below blocks instantiation, so callers
 * use the class purely as a namespace of request and parse helpers.
 */
public final class MindNoteAPI extends API {
    /**
     * Sent as "num" (page size) by most feed calls, and also reused as "prop_num", the number of
     * likes requested per note.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Paging sentinel: callers pass it to ask for the first page, and each feed method then omits
     * its cursor parameter instead of sending -1.
     */
    public static final long START_ID_FOR_FEEDS = -1l;

    /**
     * Sent as "comment_num" by the newest-feed and habit-hottest-feed calls to limit how many
     * comments come back with each note.
     */
    public static final int COMMENT_NUM_LIMIT = 3;

    private static final String URL = "http://api.app.example/zhongzi/v2.php/MindNote/";
    /**
     * Value sent as the "detail" parameter by the feed calls that ask for detailed notes.
     */
    private static final int WITH_DETAILS = 1;

    /**
     * Paging sentinel for getAllComments; when nextId equals it, no "next_id" is sent.
     */
    public static final long START_ID_FOR_COMMENT_LIST = -1l;
    /**
     * Created once and shared by every call to the progress-reporting addNote, so those uploads
     * share one connection pool and the REWRITE interceptor; the other requests go through
     * RequestManager instead.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(com.ralneria.zz.networks.OkHttpStack.REWRITE)
            .build();

    private MindNoteAPI() {
    }

    /**
     * Uploads a note as multipart form data and reports upload progress. The Callback is run by
     * OkHttp's dispatcher on a background thread, not on the UI thread.
     */
    public static void addNote(Long habitId, Long checkInId, String note,
                               File file, int posX, int posY, int cropWidth, int cropHeight, ProgressListener progressRequestListener, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Numbers become text through + "", so a null habitId or checkInId is sent as the text
        // "null". A null or empty note is sent as an empty string.
        builder.addFormDataPart("user_id", ZZUser.getMe().getId() + "")
                .addFormDataPart("habit_id", habitId + "")
                .addFormDataPart("check_in_id", checkInId + "")
                .addFormDataPart("mind_note", TextUtils.isEmpty(note) ? "" : note);
        // The crop box is sent only when cropWidth is positive. cropHeight is not checked, so
        // width 200 with height 0 still sends all four crop fields.
        if (cropWidth > 0) {
            builder.addFormDataPart("crop_x", posX + "")
                    .addFormDataPart("crop_y", posY + "")
                    .addFormDataPart("crop_width", cropWidth + "")
                    .addFormDataPart("crop_height", cropHeight + "");
        }
        // With no file the request carries only text fields. Otherwise the picture part gets its
        // content type from the file name, for example "photo.png" gives "image/png".
        if (file != null) {
            String fileName = file.getName();
            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"mind_pic\";filename=\"" + fileName + "\""),
                    RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
        }
        // Wrapping the built body in ProgressHelper lets progressRequestListener receive progress
        // as the body is written to the socket.
        Request request = new Request.Builder()
                .url(URL + "addNote")
                .post(ProgressHelper.addProgressRequestListener(builder.build(), progressRequestListener)).build();
        client.newCall(request).enqueue(callback);//异步的提交请求
    }

    /**
     * Looks up the content type from the file-name extension in the JDK's default map, for example
     * "a.jpg" gives "image/jpeg". Unknown or missing extensions fall back to the generic binary
     * type.
     */
    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Same addNote request sent through RequestManager, with no progress reporting. Here the note
     * text is passed as given rather than turned into an empty string when null.
     */
    public static void addNote(Long habitId, Long checkInId, String note,
                               File file, int posX, int posY, int cropWidth, int cropHeight, RequestResultListener listener) {
        RequestParams params = new RequestParams();
        // Crop fields follow the same rule as the multipart variant: they are included only when
        // cropWidth is positive.
        if (cropWidth > 0) {
            params.put("user_id", ZZUser.getMe().getId())
                    .put("habit_id", habitId)
                    .put("check_in_id", checkInId)
                    .put("mind_note", note)
                    .put("crop_x", posX)
                    .put("crop_y", posY)
                    .put("crop_width", cropWidth)
                    .put("crop_height", cropHeight);
        } else {
            params.put("user_id", ZZUser.getMe().getId())
                    .put("habit_id", habitId)
                    .put("check_in_id", checkInId)
                    .put("mind_note", note);
        }
        RequestManager.post(URL + "addNote", params, "mind_pic", file, listener, null);
    }

    /**
     * Posts to the Timer error endpoint rather than the MindNote base URL, and passes no result
     * listener.
     */
    private static void errorMsg(String error_msg, String tag) {
        RequestParams param = new RequestParams("error_msg", error_msg);
        RequestManager.post("http://api.app.example/zhongzi/v2.php/Timer/addErrorMsg",
                param, null, tag);
    }

    /**
     * Joins a '#'-separated record: local timestamp, user id, nickname, device model and
     * SDK/release, tag, status, info, then other with a fixed suffix. Every exception inside, for
     * example when getMe() is null, is caught and printed, so the report call never throws to its
     * caller.
     */
    public static void sendErrorMsg(int status, String info, String other, String tag) {
        try {
            StringBuilder sb = new StringBuilder();
            // A new SimpleDateFormat per call uses the device's default locale and time zone, so
            // timestamps are local time.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = sd.format(new Date());
            sb.append(now).append("#");
            sb.append(ZZUser.getMe().getId()).append("#");
            sb.append(ZZUser.getMe().getNickName()).append("#");
            String phone = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
            sb.append(phone).append("#");
            sb.append(tag).append("#");
            sb.append(status).append("#");
            sb.append(info).append("#");
            sb.append(other + "3.9.6 93");
            errorMsg(sb.toString(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the Habit endpoint rather than the MindNote base URL; the listener and stringModel
     * are passed straight to RequestManager.
     */
    public static void hideBanner(long habit_id, long banner_id, RequestResultListener listener, String stringModel) {
        RequestParams param = new RequestParams();
        param.put("user_id", ZZUser.getMe().getId())
                .put("habit_id", habit_id)
                .put("banner_id", banner_id);
        RequestManager.post("http://api.app.example/zhongzi/v2.php/Habit/cancelHabitQuotation", param, listener, stringModel);
    }

    public static void complaintFeed(Long mindNoteId, int reason, RequestResultListener listener, String tag) {
        // The current user's id is sent as "complain_id", the user filing the complaint. reason is
        // passed through as an int.
        RequestParams param = new RequestParams("complain_id", ZZUser.getMe().getId())
                .put("mind_note_id", mindNoteId)
                .put("reason", reason);
        RequestManager.post(URL + "complaintMindNote", param, listener, tag);
    }


    /**
     * "next_time" is always sent, even on the first page, while "next_id" is added only when
     * nextId is not the sentinel. For example, nextId -1 gives a request without next_id.
     */
    public static void getNewestFeeds(long nextId, long nextTime, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("num", DEFAULT_PAGE_SIZE)
                .put("detail", WITH_DETAILS)
                .put("next_time", nextTime)
                .put("user_id", ZZUser.getMe().getId())
                .put("comment_num", COMMENT_NUM_LIMIT)
                .put("prop_num", DEFAULT_PAGE_SIZE);

        if (nextId != START_ID_FOR_FEEDS) {
            params.put("next_id", nextId);
        }
        RequestManager.post(URL + "listAllNotesByTime", params, listener, tag);
    }


    /**
     * Sends only the user, the habit and the optional cursor, with no num, detail or comment_num
     * parameters.
     */
    public static void getHabitNewestFeeds(long nextId, long habitId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("habit_id", habitId);
        if (nextId != START_ID_FOR_FEEDS) {
            params.put("next_id", nextId);
        }
        RequestManager.post(URL + "listHabitNotesByTime", params, listener, tag);
    }

    /**
     * Parses a "notes" array where each entry carries its own nested user, habit, comments and
     * props. Each entry is parsed inside its own try, so a malformed entry is printed and skipped
     * while the others are still added. On failure bean.mData stays as aParse left it.
     */
    public static DataBean parseMindNoteDetailsNew(String json) {
        DataBean bean = aParse(json, "notes");
        List<MindFeed> feeds = new ArrayList<>();
        if (bean.mFlag) {
            ZZUser user = null;
            HotHabit habit = null;
            List<Comment> comments = null;
            List<Like> likes = null;
            // When mFlag is true, aParse is expected to have stored a JSONArray under "notes"
            // here.
            JSONArray ja = (JSONArray) bean.mData;
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.optJSONObject(i);
                    // Reset on every pass, so an entry without "user" or "habit" gets null rather
                    // than the previous entry's values.
                    user = null;
                    habit = null;
                    comments = null;
                    likes = null;
                    MindNote mindNote = new MindNote(jo);
                    if (!jo.isNull("user")) {
                        user = new ZZUser(jo.optJSONObject("user"));
                    }
                    if (!jo.isNull("habit")) {
                        habit = new HotHabit(jo.optJSONObject("habit"));
                    }
                    //评论部分
                    if (!jo.isNull("comments")) {
                        // A present but empty "comments" array gives an empty list that is still
                        // set on the feed. An absent or null key leaves the feed's own default
                        // untouched.
                        comments = new ArrayList<>();
                        JSONArray commentsJa = jo.optJSONArray("comments");
                        if (commentsJa != null && commentsJa.length() > 0) {
                            for (int j = 0; j < commentsJa.length(); j++) {
                                Comment comment = new Comment(commentsJa.optJSONObject(j));
                                comments.add(comment);
                            }
                        }
                    }
                    //喜欢部分
                    if (!jo.isNull("props")) {
                        likes = new ArrayList<>();
                        JSONArray likeJa = jo.optJSONArray("props");
                        if (likeJa != null && likeJa.length() > 0) {
                            for (int k = 0; k < likeJa.length(); k++) {
                                Like like = new Like(likeJa.optJSONObject(k));
                                likes.add(like);
                            }
                        }
                    }
                    // The check-in count is read from the parsed MindNote itself, not from a
                    // separate field of the entry.
                    MindFeed mindFeed = new MindFeed(user, habit, mindNote, mindNote.getCheckInTimes());
                    if (comments != null) {
                        mindFeed.setComments(comments);
                    }
                    if (likes != null) {
                        mindFeed.setLikes(likes);
                    }
                    feeds.add(mindFeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.mData = feeds;
        }
        return bean;
    }

    /**
     * The listed user comes from user_id rather than getMe(). nextTime is compared with the feed
     * sentinel, so -1 means no "next_time" is sent.
     */
    public static void getHabitLastFeeds(long nextTime, long user_id, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("num", DEFAULT_PAGE_SIZE).put("user_id", user_id).put("prop_num", 10);
        if (nextTime != START_ID_FOR_FEEDS) {
            params.put("next_time", nextTime);
        }
        RequestManager.post(URL + "listAllNoteByLast", params, listener, tag);
    }

    /**
     * The ids are joined with '|', for example [3, 7, 9] gives "3|7|9". A null list gives an empty
     * string, so "read_ids" is always sent.
     */
    public static void getHottestFeeds(int flag, List<Long> readIds, RequestResultListener listener, String tag) {
        String noteIds = readIds == null ? "" : TextUtils.join("|", readIds);
        RequestParams params = new RequestParams("read_ids", noteIds).put("flag", flag)
                .put("user_id", ZZUser.getMe().getId()).put("prop_num", DEFAULT_PAGE_SIZE);
        RequestManager.post(URL + "listAllHotNotes", params, listener, tag);
    }

    public static void getPropsList(long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("mind_note_id", mindNoteId).put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getPropsList", params, listener, tag);
    }

    /**
     * Unlike getHottestFeeds, "read_ids" is left out entirely when readIds is null.
     */
    public static void getHabitHottestFeeds(long habitId, List<Long> readIds, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("num", DEFAULT_PAGE_SIZE)
                .put("detail", WITH_DETAILS)
                .put("user_id", ZZUser.getMe().getId())
                .put("comment_num", COMMENT_NUM_LIMIT)
                .put("habit_id", habitId);
        if (readIds != null) {
            params.put("read_ids", TextUtils.join("|", readIds));
        }
        RequestManager.post(URL + "listHabitNotesByHot", params, listener, tag);
    }

    /**
     * The literals 10 and 3 match DEFAULT_PAGE_SIZE and COMMENT_NUM_LIMIT. isFirst is passed
     * through unchanged as "is_first".
     */
    public static void getFriendsFeeds(long nextId, int isFirst, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams()
                .put("num", 10)
                .put("detail", 1)
                .put("user_id", ZZUser.getMe().getId())
                .put("comment_num", 3)
                .put("is_first", isFirst)
                .put("prop_num", DEFAULT_PAGE_SIZE);

        if (nextId != START_ID_FOR_FEEDS) {
            params.put("next_id", nextId);
        }
        RequestManager.post(URL + "listAllNotesByFriend", params, listener, tag);
    }

    /**
     * The id goes into the URL path and no form parameters are sent, whereas getNoteDetail sends
     * it as an "id" form field to the same endpoint.
     */
    public static void getMindNoteDetails(long mindFeedId, RequestResultListener listener, String tag) {
        RequestManager.post(URL + "getNoteDetail/id/" + mindFeedId, null, listener, tag);
    }

    public static void getNoteDetail(long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("id", mindNoteId);
        RequestManager.post(URL + "getNoteDetail", params, listener, tag);
    }

    //根据 id 获取 mind note
    public static void getMindNote(long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("id", mindNoteId);
        RequestManager.post(URL + "getMindNote", params, listener, tag);
    }


    /**
     * Pages one target user's notes for one habit. The viewer is still sent as user_id, separately
     * from target_user_id.
     */
    public static void getFeedsByUserAndHabit(long nextId, long targetUid, long habitId,
                                              RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("target_user_id", targetUid)
                .put("habit_id", habitId)
                .put("num", DEFAULT_PAGE_SIZE)
                .put("detail", WITH_DETAILS);
        if (nextId != START_ID_FOR_FEEDS) {
            params.put("next_id", nextId);
        }
        RequestManager.post(URL + "listUserNotes", params, listener, tag);
    }

    public static void deleteFeed(long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("mind_note_id", mindNoteId);
        RequestManager.post(URL + "deleteNote", params, listener, tag);
    }

    /**
     * A like is called a "prop" on the server; cancelLike below undoes it with the same two
     * parameters.
     */
    public static void likeFeed(long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("mind_note_id", mindNoteId)
                .put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "propNote", params, listener, tag);
    }

    public static void cancelLike(long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("mind_note_id", mindNoteId)
                .put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "cancelProp", params, listener, tag);
    }

    /**
     * Pass -1 for beCommentedId to post a top-level comment; any other value is sent as
     * be_commented_id to reply to that comment.
     */
    public static void commentFeed(long mindNoteId, long beCommentedId,
                                   String content, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("mind_note_id", mindNoteId)
                .put("comment_text_content", content);

        if (beCommentedId != -1) {
            params.put("be_commented_id", beCommentedId);
        }
        RequestManager.post(URL + "comment", params, listener, tag);
    }

    @NonNull
    public static DataBean parseCommentFeed(String json) {
        // The raw comment JSON is kept in bean.json before mData is replaced by the parsed
        // Comment, so callers can keep both.
        DataBean bean = oParse(json, "comment");
        if (bean.mFlag) {
            bean.json = bean.mData.toString();
            bean.mData = new Comment((JSONObject) bean.mData);
        }
        return bean;
    }

    public static void deleteComment(long commentId, long mindNoteId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("comment_id", commentId)
                .put("mind_note_id", mindNoteId);

        RequestManager.post(URL + "deleteComment", params, listener, tag);
    }

    /**
     * num and is_all are passed through as given. next_id is added only when nextId is not
     * START_ID_FOR_COMMENT_LIST.
     */
    public static void getAllComments(long mindNoteId, long nextId, int num, int is_all,
                                      RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("mind_note_id", mindNoteId)
                .put("num", num)
                .put("is_all", is_all);
        if (nextId != START_ID_FOR_COMMENT_LIST) {
            params.put("next_id", nextId);
        }
        RequestManager.post(URL + "getCommentsList", params, listener, tag);
    }

    @NonNull
    public static DataBean parseAllComments(String json) throws JSONException {
        // Both keys are requested with type code 1, and the casts below expect each to come back
        // as a JSONArray in key order.
        String[] keys = new String[]{"comments", "users"};
        Integer[] types = new Integer[]{1, 1};
        DataBean bean = parse(json, keys, types);
        if (bean.mFlag) {
            List<Object> data = (List<Object>) bean.mData;
            JSONArray cmtArray = (JSONArray) data.get(0);
            JSONArray userArray = (JSONArray) data.get(1);
            List<ZZUser> users = parseUsers(userArray);
            List<Comment> cmts = new ArrayList<>();
            Comment cmt;
            // Each comment is linked to its poster by id in the users array, and to the user it
            // replies to only when hasAt() is true. getJSONObject throws JSONException on a bad
            // element, which aborts the whole parse.
            for (int i = 0, l = cmtArray.length(); i < l; ++i) {
                cmt = new Comment(cmtArray.getJSONObject(i));
                cmt.setPoster(findUser(cmt.getPosterId(), users));
                if (cmt.hasAt()) {
                    cmt.setBeCmtUser(findUser(cmt.getBeAtUserId(), users));
                }
                cmts.add(cmt);
            }
            bean.mData = cmts;
        }
        return bean;
    }

    /**
     * Pages a habit's chosen notes. nextId is compared with the feed sentinel, and prop_num is the
     * literal 10.
     */
    public static void listChoiceHabit(long habitId, long nextId, RequestResultListener listener, String tag) {
        RequestParams params = new RequestParams("habit_id", habitId).put("num", DEFAULT_PAGE_SIZE).put("prop_num", 10);
        if (nextId != START_ID_FOR_FEEDS) {
            params.put("next_id", nextId);
        }
        RequestManager.post(URL + "listHabitChoiceNotes", params, listener, tag);
    }

    /**
     * 解析包含 notes、users、habits 的 JSON 数据
     */
    public static DataBean parseMindNoteDetails(String json) {
        // Expects three parallel arrays, notes, users and habits. Users and habits are looked up
        // by id rather than nested inside each note.
        String[] keys = new String[]{"notes", "users", "habits"};
        Integer[] types = new Integer[]{1, 1, 1};
        DataBean bean;
        try {
            bean = parse(json, keys, types);
            // The full input JSON is kept in bean.json, and it is set before the success check, so
            // it is present even when mFlag is false.
            bean.json = json;
            if (bean.mFlag) {
                List<Object> data = (List<Object>) bean.mData;
                // Despite its name, this holds the "notes" array, the first key.
                JSONArray checkIns = (JSONArray) data.get(0);
                JSONArray users = (JSONArray) data.get(1);
                JSONArray habits = (JSONArray) data.get(2);
                bean.mData = parseFeeds(checkIns, users, habits);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown from parseFeeds for a single bad note, discards
            // all results and returns a failed bean with null data.
            bean = new DataBean(false, null);
        }
        return bean;
    }

    /**
     * Builds the user and habit lists once, then for each entry reads the "note" object plus
     * entry-level check_in_times, check_status and pact_id. optInt gives 0 when one of these is
     * missing. "comments" and "props" are required: a missing one makes getJSONArray throw and
     * ends the parse.
     */
    private static List<MindFeed> parseFeeds(JSONArray notes,
                                             JSONArray users,
                                             JSONArray habits) throws Exception {

        List<ZZUser> us = parseUsers(users);

        List<HotHabit> hs = new ArrayList<>();
        for (int i = 0, len = habits.length(); i < len; ++i) {
            hs.add(new HotHabit(habits.getJSONObject(i)));
        }

        final List<MindFeed> feeds = new ArrayList<>();
        for (int i = 0, len = notes.length(); i < len; ++i) {
            JSONObject jo = notes.getJSONObject(i);
            MindNote mindNote = new MindNote(jo.getJSONObject("note"));
            // findUser and findHabit scan lists linearly, so the cost grows with notes times users
            // or habits.
            ZZUser user = findUser(mindNote.getUserId(), us);
            HotHabit habit = findHabit(mindNote.getHabitId(), hs);
            int checkinTimes = jo.optInt("check_in_times");
            int checkStatus = jo.optInt("check_status");
            int pactId = jo.optInt("pact_id");
            mindNote.setCheckStatus(checkStatus);
            mindNote.setPactId(pactId);
            MindFeed feed = new MindFeed(user, habit, mindNote, checkinTimes);

            JSONArray cmts = jo.getJSONArray("comments");
            for (int j = 0, llen = cmts.length(); j < llen; ++j) {
                Comment cmt = new Comment(cmts.getJSONObject(j));
                // The comment poster, the reply target when hasAt() is true and each like's poster
                // are all resolved from the same shared users list.
                cmt.setPoster(findUser(cmt.getPosterId(), us));
                if (cmt.hasAt()) {
                    cmt.setBeCmtUser(findUser(cmt.getBeAtUserId(), us));
                }
                feed.addComment(cmt);
            }

            JSONArray likes = jo.getJSONArray("props");
            for (int j = 0, length = likes.length(); j < length; ++j) {
                Like like = new Like(likes.getJSONObject(j));
                like.setPoster(findUser(like.getPosterId(), us));
                feed.addLike(like);
            }
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * Returns the first habit whose id equals hid. It returns null when the list is null or empty
     * or no habit matches, so callers must allow a null habit.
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
