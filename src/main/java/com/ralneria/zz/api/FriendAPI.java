/*
 * Requests and parses follow relations between users: following lists, fan lists, mutual-follow
 * lists, follow and unfollow actions, and the relation to one user. Each request method builds
 * RequestParams and posts to a User endpoint through RequestManager, passing the listener and tag
 * through. Results reach the listener, and parseFriendsByPage turns a page's JSON into a list of
 * ZZUser.
 */
package com.ralneria.zz.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** 关注、取关数据接口
 */
public class FriendAPI extends UserAPI {
    /**
     * Sent as "num" when the caller passes -1, so the server is asked for as many entries as an
     * int allows.
     */
    private static final int DEFAULT_PAGE_SIZE = Integer.MAX_VALUE;
    public static final int DEFAULT_PAGE_SIZE_20 = 20;

    private FriendAPI() {

    }
    /**
     * 获取关注
     */
    public static void getFollowings(long accountId, int pageSize, RequestResultListener requestResultListener, String tag) {
        getFriends("getFriendsList", accountId, pageSize, requestResultListener, tag);
    }

    /**
     * 获取粉丝
     */
    public static void getFans(long accountId, int pageSize, RequestResultListener requestResultListener, String tag) {
        getFriends("getFansList", accountId, pageSize, requestResultListener, tag);
    }

    /**
     * 获取互相关注列表
     */
    public static void getFocusOnEachOthers(long accountId, RequestResultListener requestResultListener, String tag) {
        // Always passes -1, so the mutual-follow list is requested with DEFAULT_PAGE_SIZE rather
        // than a page limit.
        getFriends("getFollowedList", accountId, -1, requestResultListener, tag);
    }

    /**
     * postfix selects the endpoint under the User controller. pageSize -1 is the sentinel for
     * "all": -1 becomes Integer.MAX_VALUE, while any other value, e.g. 20, is sent unchanged.
     */
    private static void getFriends(String postfix, long accountId, int pageSize, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", accountId)
                .put("num", pageSize == -1 ? DEFAULT_PAGE_SIZE : pageSize);
        RequestManager.post("http://api.habits.example/app/v2.php/User/" + postfix, params, requestResultListener, tag);
    }

    /**
     * 分页获取关注
     */
    public static void getFollowingsByPage(long accountId, int page, RequestResultListener requestResultListener,  String tag) {
        getFriendsByPage("getFriendsList", accountId, page, requestResultListener, tag);
    }

    /**
     * 分页获取粉丝
     */
    public static void getFansByPage(long accountId, int page, RequestResultListener requestResultListener, String tag) {
        getFriendsByPage("getFansList", accountId, page, requestResultListener, tag);
    }

    /**
     * Unlike getFriends, the page size is fixed at DEFAULT_PAGE_SIZE_20 and only the page number
     * varies. Page 3, for example, sends page=3 and num=20.
     */
    private static void getFriendsByPage(String postfix, long accountId, int page,
            RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", accountId)
                .put("page", page)
                .put("num", DEFAULT_PAGE_SIZE_20);
        RequestManager.post("http://api.habits.example/app/v2.php/User/" + postfix, params, requestResultListener, tag);
    }
    
    @NonNull
    public static DataBean parseFriendsByPage(String json) {
        // aParse reads the "users" field of the response. When mFlag is true, mData is treated as
        // a JSONArray, and the loop below relies on that.
        DataBean bean = aParse(json, "users");
        if (bean.mFlag) {
            List<ZZUser> friends = new ArrayList<ZZUser>();
            JSONArray ja = (JSONArray)bean.mData;
            int l = ja.length();
            for (int i = 0; i < l; i ++) {
                try {
                    // An entry that fails to parse is logged and skipped, so the list can be
                    // shorter than the JSON array.
                    friends.add(new ZZUser(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // On success mData is replaced by List<ZZUser>, so callers must cast it to that type
            // rather than JSONArray. On failure the bean is returned as aParse left it.
            bean.mData = friends;
        }
        return bean;
    }

    /**
     * 关注他人
     */
    public static void followUser(long targetUserId, RequestResultListener requestResultListener, String tag) {
        // The follower is always the signed-in user from ZZUser.getMe(); only the target is
        // supplied by the caller.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("followed_user_id", targetUserId);
        RequestManager.post("http://api.habits.example/app/v2.php/User/followUser", params, requestResultListener, tag);
    }

    /**
     * 取消关注
     */
    public static void unFollowUser(long targetUserId, RequestResultListener requestResultListener, String tag) {
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId())
                .put("followed_user_id", targetUserId);
        RequestManager.post("http://api.habits.example/app/v2.php/User/cancelFollow", params, requestResultListener, tag);
    }

    /**
     * 获取与某人的关注关系
     */
    public static void getRelation(long targetUserId, RequestResultListener requestResultListener, String tag) {
        // Only the target id is sent; no user_id is added here.
        RequestParams params = new RequestParams("target_user_id", targetUserId);
        RequestManager.post("http://api.habits.example/app/v2.php/User/getRelation", params, requestResultListener, tag);
    }
}
