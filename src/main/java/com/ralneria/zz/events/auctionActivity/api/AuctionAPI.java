/*
 * Wraps the auction activity's server endpoints as static calls and turns their JSON replies into
 * entity objects. Each request method fills a RequestParams with form fields and posts it through
 * RequestManager to a path under one base URL. It hands over the caller's listener and tag, so the
 * reply reaches that listener. The parse methods take a reply string and use the inherited oParse,
 * aParse and parse helpers to check it and pull out keyed parts. They then wrap those parts in
 * entity classes and return them in a DataBean's mData. Many requests add the signed-in user's id
 * from ZZUser.getMe(), while a few take a user id as an argument. The class keeps no state beyond
 * its URL constants.
 */
package com.ralneria.zz.events.auctionActivity.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.api.API;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.act.AuctionBean;
import com.ralneria.zz.entity.act.OfferUser;
import com.ralneria.zz.events.auctionActivity.entity.AuctionActivity;
import com.ralneria.zz.events.auctionActivity.entity.AuctionApplyInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionCommunityInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.entity.AuctionUser;
import com.ralneria.zz.events.auctionActivity.entity.AuctionUserDeatilInfo;
import com.ralneria.zz.events.auctionActivity.entity.Countdown;
import com.ralneria.zz.events.auctionActivity.entity.Province;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.GameResultInfo;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.PrizeInfo;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.SortArea;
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

public class AuctionAPI extends API {
    /**
     * Base path shared by every endpoint. The constants below append an action name to it, and
     * many methods append their action name inline instead.
     */
    private static final String URL = "https://api.app-backend.example/api/v2.php/Auction/";
    /**
     * 活动首页信息
     */
    private static final String AUCTION_HOME_URL = URL + "beforeAuctionInfo";
    /**
     * 中途活动列表
     */
    private static final String AUCTION_LIST_URL = URL + "betweenAuctionInfo";
    /**
     * 出价竞拍
     */
    private static final String PAY_AUCTION_URL = URL + "bidding";
    /**
     * 缴纳拍卖金
     */
    private static final String PAY_AUCTION_PRICE_URL = URL + "payAuction";
    /**
     * 拍卖大厅轮询
     */
    private static final String AUCTION_POLL_URL = URL + "listAuctionPage";
    /**
     * 活动结束后返回信息
     */
    private static final String AUCTION_END_URL = URL + "afterAuctionInfo";
    /**
     * 支付保证金成功后确认
     */
    private static final String PAY_BAIL_SUCCESS_URL = URL + "modifyUserAuction";

    /**
     * Sends the activity id with the current user's id, read from ZZUser.getMe() at call time. The
     * same pattern recurs in most methods below that do not take a user id argument.
     */
    public static void checkAuctionInfo(long activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("activity_id", activityId)
                .put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "checkAuctionInfo", params, l, tag);
    }

    public static void getInfoBeforeAuction(int activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("activity_id", activityId)
                .put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "getInfoBeforeAuction", params, l, tag);
    }

    /**
     * Sends only the activity id with no user id, unlike the calls around it.
     */
    public static void getProvinceList(int activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("activity_id", activityId);
        RequestManager.post(URL + "getProvinceList", params, l, tag);
    }

    /**
     * Posts the chosen province id together with the current user and activity. parseJoinAuction
     * reads the matching reply.
     */
    public static void joinAuction(int provinceId, int activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("province_id", provinceId)
                .put("activity_id", activityId);
        RequestManager.post(URL + "joinAuction", params, l, tag);
    }

    /**
     * 获取首页信息
     */
    public static void getAuctionInfo(long userId, long activity_id, long auction_id, RequestResultListener l, String tag) {
        // All three ids are supplied by the caller here, rather than taken from ZZUser.getMe().
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("activity_id", activity_id);
        params.put("auction_id", auction_id);
        RequestManager.post(AUCTION_HOME_URL, params, l, tag);
    }

    public static DataBean parseInfoAuction(String json) {

        // The reply's data object is handled by the "auction" key. Only when oParse sets mFlag is
        // the data object re-read from bean.json and wrapped.
        DataBean bean = oParse(json, "auction");

        if (bean.mFlag) {
            // If the reparse throws a JSONException, jo stays null and the AuctionBean is still
            // constructed from that null and stored in mData.
            JSONObject jo = null;
            try {
                jo = new JSONObject(bean.json).optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AuctionBean auctionBean = new AuctionBean(jo);

            bean.mData = auctionBean;
        }

        return bean;
    }

    /**
     * 获取中途活动信息
     */
    public static void getAuctionList(long user_id, long auction_id, long activity_id, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("activity_id", activity_id);
        params.put("auction_id", auction_id);
        RequestManager.post(AUCTION_LIST_URL, params, l, tag);
    }

    public static DataBean parseAuctionList(String json) {

        // Same shape as parseInfoAuction, but the AuctionBean is built inside the try block. On a
        // JSONException mData keeps whatever oParse stored.
        DataBean bean = oParse(json, "auction");

        if (bean.mFlag) {
            try {
                JSONObject jo = new JSONObject(bean.json).optJSONObject("data");
                AuctionBean auctionBean = new AuctionBean(jo);
                bean.mData = auctionBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return bean;
    }

    /**
     * 支付保证金成功后请求
     */
    public static void sendBailPayResult(long user_id, long auction_id, String order_no, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // The caller's order number is sent under the field name out_trade_no.
        params.put("out_trade_no", order_no);
        params.put("auction_id", auction_id);
        RequestManager.post(PAY_BAIL_SUCCESS_URL, params, l, tag);
    }

    /**
     * 支付拍卖金成功后请求
     */
    public static void sendPricePayResult(long user_id, long auction_id, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("auction_id", auction_id);
        // Confirms payment of the auction money through the payAuction endpoint. Only the user and
        // auction ids are sent, with no order number.
        RequestManager.post(PAY_AUCTION_PRICE_URL, params, l, tag);
    }

    /**
     * 发送竞拍价格给服务器
     */
    public static void sendAuctionPrice(long user_id, float price, int auctionId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // The bid goes out as a float. getOfferList later reads bidding_price back with optInt,
        // which drops any fractional part.
        params.put("bidding_price", price);
        params.put("auction_id", auctionId);
        RequestManager.post(PAY_AUCTION_URL, params, l, tag);
    }

    /**
     * 进入拍卖大厅轮询
     */
    public static void auctionPoll(int auctionId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams();
        params.put("auction_id", auctionId);
        RequestManager.post(AUCTION_POLL_URL, params, l, tag);
    }

    /**
     * Turns a bid array into display rows ranked by array position. A null or empty array gives an
     * empty list.
     */
    public static List<OfferUser> getOfferList(JSONArray array) {
        List<OfferUser> offerList = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                OfferUser offerUser = new OfferUser();
                // optInt truncates a fractional price, so a bid of 12.5 shows as 12. A missing
                // field gives 0.
                offerUser.setMoney(jsonObject.optInt("bidding_price"));
                offerUser.setNikename(jsonObject.optString("nickname"));
                // Only the first entry is marked as leading and every later one as out. For three
                // bids, the first is "领先" and the second and third are "出局". This relies on the
                // server listing the highest bid first.
                if (i == 0) {
                    offerUser.setType("领先");
                } else {
                    offerUser.setType("出局");
                }
                offerList.add(offerUser);
            }
        }
        return offerList;
    }

    /**
     * 获取活动结束后的信息
     */
    public static void getAuctionEnd(long user_id, int auction_id, int activity_id, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("auction_id", auction_id);
        params.put("activity_id", activity_id);
        RequestManager.post(AUCTION_END_URL, params, l, tag);
    }

    /**
     * This overload sends only the current user and activity, with no note text or picture. The
     * overload below also posts to addAuctionNote.
     */
    public static void addAuctionNote(int activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId);
        RequestManager.post(URL + "addAuctionNote", params, l, tag);
    }

    /**
     * Uploads a note with a picture file as the "mind_pic" part. The crop box is sent only when
     * crop_width is positive. With crop_width 0, the four crop fields are left out even if crop_x,
     * crop_y or crop_height hold values.
     */
    public static void addAuctionNote(long activity_id, String mind_note, File mind_pic,
                                      int crop_x, int crop_y, int crop_width, int crop_height, RequestResultListener l) {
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
        // This overload takes no tag and passes null in its place.
        RequestManager.post(URL + "addAuctionNote", params, "mind_pic", mind_pic, l, null);
    }

    /**
     * 加载我的中众心声
     */
    public static void listMyAuctionNotes(int activityId, int page, RequestResultListener l, String tag) {
        // Pages by page number, whereas listAuctionNotesByTime pages with a next_id value.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId)
                .put("page", page);
        RequestManager.post(URL + "listMyAuctionNotes", params, l, tag);
    }

    public static void getActivityAuctionInfo(int activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId);
        RequestManager.post(URL + "getActivityAuctionInfo", params, l, tag);
    }

    /**
     * nextId is sent as next_id to pick where the time-ordered list continues.
     */
    public static void listAuctionNotesByTime(long activityId, long nextId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId)
                .put("next_id", nextId);
        RequestManager.post(URL + "listAuctionNotesByTime", params, l, tag);
    }

    public static void listAuctionNotesByHot(long activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId);
        RequestManager.post(URL + "listAuctionNotesByHot", params, l, tag);
    }

    public static void propAuctionNote(long activityNoteId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activityNoteId);
        RequestManager.post(URL + "propAuctionNote", params, l, tag);
    }

    public static void cancelAuctionProp(long activityNoteId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activityNoteId);
        RequestManager.post(URL + "cancelAuctionProp", params, l, tag);
    }

    /**
     * A beCommentedId of -1 means the comment replies to the note itself, so be_commented_id is
     * left out. Any other value, including 0, is sent.
     */
    public static void auctionComment(long activityNoteId, String commentTextContent, long beCommentedId,
                                      RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activityNoteId)
                .put("comment_text_content", commentTextContent);
        if (beCommentedId != -1) {
            params.put("be_commented_id", beCommentedId);
        }
        RequestManager.post(URL + "auctionComment", params, l, tag);
    }

    public static void deleteAuctionComment(long commentId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("comment_id", commentId)
                .put("user_id", ZZUser.getMe().getId());
        RequestManager.post(URL + "deleteAuctionComment", params, l, tag);
    }

    /**
     * Takes the user id as an argument rather than reading the current user.
     */
    public static void deleteAuctionNote(long userId, long activityId, long activityNoteId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("activity_id", activityId)
                .put("activity_note_id", activityNoteId)
                .put("user_id", userId);
        RequestManager.post(URL + "deleteAuctionNote", params, l, tag);
    }

    public static void getInfoAfterActivity(long activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_id", activityId);
        RequestManager.post(URL + "getInfoAfterActivity", params, l, tag);
    }

    /**
     * pubDate is sent as given, so its format is whatever the server expects for pub_date.
     */
    public static void getCurKey(int activityId, String pubDate, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("activity_id", activityId)
                .put("pub_date", pubDate);
        RequestManager.post(URL + "getCurKey", params, l, tag);
    }

    /**
     * The date string is sent as given alongside the current user and activity.
     */
    public static void listEveryHotNotes(String date, long activityId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("date", date)
                .put("activity_id", activityId);
        RequestManager.post(URL + "listEveryHotNotes", params, l, tag);
    }

    public static void getActivityPropsList(long activityNoteId, RequestResultListener l, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("activity_note_id", activityNoteId);
        RequestManager.post(URL + "getActivityPropsList", params, l, tag);
    }

    public static void getAuctionNote(long mindNoteId, RequestResultListener l, String tag) {
        // Sends only the note id under the plain key "id", with no user or activity.
        RequestParams params = new RequestParams("id", mindNoteId);
        RequestManager.post(URL + "getAuctionNote", params, l, tag);
    }

    /**************************** 解析json *************************/
    public static DataBean parseAuctionInfo(String json) {
        // Parses the reply by hand instead of through the inherited helpers.
        DataBean bean = new DataBean();
        try {
            AuctionInfo auctionInfo = new AuctionInfo();
            JSONObject jo = new JSONObject(json);
            // A status of 0 is taken as success. Any other status returns the bean without setting
            // mFlag or mData here.
            int status = jo.getInt("status");
            if (status == 0) {
                JSONObject joData = jo.getJSONObject("data");

                // The getX calls throw when a key is missing or has the wrong type. Control then
                // jumps to the catch before mFlag is set, so a partly filled AuctionInfo is never
                // returned.
                auctionInfo.setActivityHome(joData.getString("activity_home"));
                auctionInfo.setActivityId(joData.getInt("activity_id"));
                auctionInfo.setActivityName(joData.getString("activity_name"));
                auctionInfo.setActivityStatus(joData.getInt("activity_status"));
                auctionInfo.setJoinActivity(joData.getInt("join_activity"));
                auctionInfo.setLoop(joData.getInt("loop"));
                auctionInfo.setShareImage(joData.getString("share_image"));
                bean.mFlag = true;
                bean.mData = auctionInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 获取省列表
     */
    public static DataBean parseProvinceList(String json) {
        // On success aParse leaves the "provinces" array in mData, and it is replaced below by a
        // Province list.
        DataBean bean = aParse(json, "provinces");

        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            List<Province> provinceList = new ArrayList<>();

            for (int i = 0; i < ja.length(); i++) {
                // Each entry is wrapped on its own, so one bad element is logged and skipped while
                // the rest are still added.
                try {
                    provinceList.add(new Province(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            bean.mData = provinceList;
        }

        return bean;
    }

    /**
     * 解析报名情况
     */
    public static DataBean parseJoinAuction(String json) {
        // types pairs with keys by position. The casts below show that type 0 yields a JSONObject
        // (activity, user) and type 1 a JSONArray (provinces).
        Integer[] types = new Integer[]{0, 1, 0};
        String[] keys = new String[]{"activity", "provinces", "user"};

        DataBean bean = parse(json, keys, types);

        if (bean.mFlag) {
            List<Object> objs = (List<Object>) bean.mData;

            AuctionApplyInfo info = new AuctionApplyInfo();

            JSONObject auctionActivityJo = (JSONObject) objs.get(0);
            JSONArray provincesJa = (JSONArray) objs.get(1);

            // The countdown is built from the activity object.
            info.setCountdown(new Countdown(auctionActivityJo));

            List<Province> provinceList = new ArrayList<>();

            for (int i = 0; i < provincesJa.length(); i++) {
                try {
                    provinceList.add(new Province(provincesJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            info.setList(provinceList);

            // The user part is read only when the list holds a third element, so a reply without
            // it still yields province and countdown data.
            if (objs.size() > 2) {
                JSONObject auctionUserJo = (JSONObject) objs.get(2);
                info.setUser(new AuctionUser(auctionUserJo));
            }

            bean.mData = info;

        }

        return bean;
    }

    /**
     * 解析活动社区信息
     */
    public static DataBean parseActivityAuctionInfo(String json) {
        // Both parts are objects. Index 0 is the activity and index 1 the optional user, which is
        // guarded by the size check below.
        String[] keys = new String[]{"activity", "user"};
        Integer[] types = new Integer[]{0, 0};
        DataBean bean = parse(json, keys, types);
        if (bean.mFlag) {
            List<Object> objs = (List<Object>) bean.mData;
            AuctionCommunityInfo auctionCommunityInfo = new AuctionCommunityInfo();

            JSONObject auctionActivityJo = (JSONObject) objs.get(0);
            auctionCommunityInfo.setAuctionActivity(new AuctionActivity(auctionActivityJo));
            if (objs.size() > 1) {
                JSONObject auctionUserJo = (JSONObject) objs.get(1);
                auctionCommunityInfo.setAuctionUser(new AuctionUser(auctionUserJo));
            }
            bean.mData = auctionCommunityInfo;
        }
        return bean;
    }

    @NonNull
    public static DataBean parseAddActivityNote(String json) {
        // A fresh bean is returned. mFlag and mInfo are copied over only when oParse succeeds, so
        // on failure the returned bean is left as constructed.
        DataBean bean = new DataBean();
        DataBean mindNoteBean = oParse(json, "mind_note");
        if (mindNoteBean.mFlag) {
            JSONObject noteJo = (JSONObject) mindNoteBean.mData;
            AuctionMindNote mindNote = new AuctionMindNote(noteJo);
            bean.mData = mindNote;
            bean.mFlag = mindNoteBean.mFlag;
            bean.mInfo = mindNoteBean.mInfo;
        }
        return bean;
    }

    @NonNull
    public static DataBean parseActivityNotesByHot(String json) {
        DataBean bean = new DataBean();
        // Same copy-on-success pattern as parseAddActivityNote, applied to the "notes" array.
        // Elements that fail to read are skipped.
        DataBean mindNotesBean = aParse(json, "notes");
        if (mindNotesBean.mFlag) {
            JSONArray notesJa = (JSONArray) mindNotesBean.mData;
            List<AuctionMindNote> actMindNotes = new ArrayList<>();
            for (int i = 0; i < notesJa.length(); i++) {
                try {
                    actMindNotes.add(new AuctionMindNote(notesJa.getJSONObject(i)));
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

    @NonNull
    public static DataBean parseActivityNoteDetail(String json) {
        DataBean bean = new DataBean();
        DataBean mindNotesBean = aParse(json, "notes");
        // The "users" array is fetched as well and handled in the same success branch as "notes".
        DataBean zzuserBean = aParse(json, "users");
        int i;
        if (mindNotesBean.mFlag) {
            JSONArray notesJa = (JSONArray) mindNotesBean.mData;
            List<AuctionMindNote> auctionMindNotes = new ArrayList<>();
            for (i = 0; i < notesJa.length(); i++) {
                try {
                    auctionMindNotes.add(new AuctionMindNote(notesJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray userJa = (JSONArray) zzuserBean.mData;
            // User entries are appended to the same list, after the notes and also as
            // AuctionMindNote objects. For example, 2 notes and 3 users give a list of 5 with the
            // notes first.
            for (i = 0; i < userJa.length(); i++) {
                try {
                    auctionMindNotes.add(new AuctionMindNote(userJa.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = auctionMindNotes;
            bean.mFlag = mindNotesBean.mFlag;
            bean.mInfo = mindNotesBean.mInfo;
        }
        return bean;
    }

    public static DataBean parseMyAuctionNotes(String json) {
        // Index 0 is the notes array (type 1) and index 1 the user object (type 0). The casts
        // below depend on this order.
        String[] keys = new String[]{"notes", "user"};

        Integer[] types = new Integer[]{1, 0};

        DataBean bean = parse(json, keys, types);

        if (bean.mFlag) {
            AuctionUserDeatilInfo auctionUserDeatilInfo = new AuctionUserDeatilInfo();
            List<AuctionMindNote> auctionMindNoteList = new ArrayList<>();
            List<Object> objs = (List<Object>) bean.mData;
            JSONArray noteJa = (JSONArray) objs.get(0);
            for (int i = 0; i < noteJa.length(); i++) {
                // optJSONObject is used here, so this loop needs no try block.
                auctionMindNoteList.add(new AuctionMindNote(noteJa.optJSONObject(i)));
            }
            auctionUserDeatilInfo.setAuctionMindNoteList(auctionMindNoteList);
            JSONObject userJo = (JSONObject) objs.get(1);
            auctionUserDeatilInfo.setAuctionUser(new AuctionUser(userJo));
            bean.mData = auctionUserDeatilInfo;
        }
        return bean;
    }

    public static DataBean parseGameResult(String json) {
        // Element order follows keys. Index 0 holds prize info, 1 the auction key, 2 the user
        // array and 3 the area array, matching types 0, 0, 1, 1.
        String[] keys = new String[]{"activity", "keys", "users", "areas"};

        Integer[] types = new Integer[]{0, 0, 1, 1};

        DataBean bean = parse(json, keys, types);

        if (bean.mFlag) {
            GameResultInfo gameResult = new GameResultInfo();
            List<Object> objs = (List<Object>) bean.mData;
            JSONObject prizeInfoJo = (JSONObject) objs.get(0);
            gameResult.setPrizeInfo(new PrizeInfo(prizeInfoJo));
            JSONObject keyJo = (JSONObject) objs.get(1);
            gameResult.setAuctionKey(new AuctionKey(keyJo));
            JSONArray userJa = (JSONArray) objs.get(2);
            List<ZZUser> userList = new ArrayList<>();
            // Winners are built as full ZZUser objects from the "users" array.
            for (int i = 0; i < userJa.length(); i++) {
                userList.add(new ZZUser(userJa.optJSONObject(i)));
            }
            gameResult.setZzUser(userList);
            JSONArray ja = (JSONArray) objs.get(3);
            List<SortArea> areaList = new ArrayList<>();
            // Areas are wrapped in the order the server lists them.
            for (int i = 0; i < ja.length(); i++) {
                areaList.add(new SortArea(ja.optJSONObject(i)));
            }
            gameResult.setAreaList(areaList);
            bean.mData = gameResult;
        }

        return bean;
    }

    @NonNull
    public static DataBean parseLikersList(String json) {
        // Reads the "users" array of people who liked a note, matching the reply to
        // getActivityPropsList.
        DataBean bean = aParse(json, "users");

        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            List<ZZUser> darens = new ArrayList<>();
            // The length is read once before the loop. The catch covers any Exception from an
            // element, so one bad user is skipped and the rest are still returned.
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                try {
                    darens.add(new ZZUser(ja.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.mData = darens;
        }

        return bean;
    }
}
