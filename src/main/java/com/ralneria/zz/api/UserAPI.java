/*
 * Wraps the user endpoints for account, profile, blacklist and recommendation calls, and parses
 * their replies into user entities inside a DataBean. Every request method builds the URL from the
 * base plus an action name, fills RequestParams, and hands both to RequestManager.post with the
 * caller's listener and tag. Most user-bound calls read the id from ZZUser.getMe(), so a current
 * user must be set before them. Passwords always go through Tool.md5 before they are put into the
 * parameters. Each parser replaces mData only when the bean's flag is set.
 */
package com.ralneria.zz.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralneria.zz.entity.HotUser;
import com.ralneria.zz.entity.WorthAttentionUser;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI extends API {

    /**
     * This base uses https, while the other API classes shown use plain http URLs.
     */
    protected static final String URL = "https://api.service.example/app/v2.php/User/";

    /**
     * 默认的页面大小
     */
    public static final int DEFAULT_PAGE_SIZE = 10;


    /**
     * The protected constructor keeps instances from being created outside subclasses and the
     * package.
     */
    protected UserAPI() {

    }

    /**
     * 获取自己的或好友的信息
     *
     * @param uid 获取的用户id
     */
    public static void getUserInfo(long uid, RequestResultListener l,
                                   String tag) {
        String url = URL + "getUserInfo";
        RequestParams params = new RequestParams("user_id" , uid);
        RequestManager.post(url, params, l, tag);
    }

    @NonNull
    public static DataBean parseUserInfo(String result) {
        // On success, mData is expected to be the "user" JSONObject.
        DataBean bean = oParse(result, "user");
        if (bean.mFlag) {
            try {
                // The JSON text is captured before mData is replaced, so callers can keep the raw
                // user object. A failure here is only printed and does not stop the conversion.
                bean.json = bean.mData.toString();
            }catch (Exception e){
                e.printStackTrace();
            }
            bean.mData = new ZZUser((JSONObject) bean.mData);
        }
        return bean;
    }

    /**
     * 根据id来获取用户
     */
    public static void getUserInfoToUser(long uid, RequestResultListener l,
                                         String tag) {
        // Posts to the same endpoint with the same parameters as getUserInfo.
        String url = URL + "getUserInfo";
        RequestParams params = new RequestParams("user_id" , uid);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 注册
     */
    public static void register(String account, String pw, String nickname,
                                RequestResultListener l, String tag) {
        String url = URL + "register";
        RequestParams params = new RequestParams("account" , account)
                .put("password" , Tool.md5(pw)).put("nickname" , nickname);
        // Uses the RequestManager.post overload with an extra false argument, as login, reLogin
        // and login3party do.
        RequestManager.post(url, params, false, l, tag);
    }

    /**
     * 更新用户的device token
     */
    public static void postDeviceToken(String device_no, RequestResultListener l, String tag) {
        // Sends the device number together with the current user's id.
        String url = URL + "getUserDeviceNumber";
        RequestParams params = new RequestParams(
                "user_id", ZZUser.getMe().getId())
                .put("device_no", device_no);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 根据传来的id集合获取用户信息，
     * 可以传1个or多个
     */

    public static void getUserInfoById(List<Long> userIds,
                                       RequestResultListener l, String tag) {
        // The ids are joined with "|", so [3, 7] becomes "3|7".
        String ids = null;
        if (userIds != null){
            ids = TextUtils.join("|",userIds);
        }
        // A null or empty id list gives an empty string. The method then returns without posting,
        // so the listener is never called.
        if (TextUtils.isEmpty(ids)){
            return;
        }
        String url = URL + "getUserInfoById";
        RequestParams params = new RequestParams();
        params.put("user_ids",ids);
        // mine_id is the current user, sent alongside the requested ids.
        params.put("mine_id",ZZUser.getMe().getId());
        RequestManager.post(url, params, l, tag);
    }


    /**
     * 获取黑名单
     */
    public static void getBlackList(
                                    RequestResultListener l, String tag) {
        String url = URL + "getBlacklist";
        // The blacklist is fetched for the current user only.
        RequestParams params = new RequestParams("mine_id", ZZUser.getMe().getId());
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 登录
     *
     * @param account 登录的账号
     * @param pw      登录的密码, 传输前会经过 md5 加密
     * @param l       回调
     * @param tag     标记
     */
    public static void login(String account, String pw, int loginType,
                             RequestResultListener l, String tag) {
        String url = URL + "login";
        // The password is put as its Tool.md5 value, and the account type is forwarded as given.
        RequestParams params = new RequestParams("account" , account)
                .put("password" , Tool.md5(pw)).put("account_type", loginType);
        RequestManager.post(url, params, false, l, tag);
    }


    /**
     * 手机号注册
     */
    public static void phoneRegister(String telNum, String password, String nikeName, int gender, File header,
                                     RequestResultListener l, String tag) {
        String url = URL + "registerWithTel";
        RequestParams params = new RequestParams("account", telNum);
        params.put("password", Tool.md5(password));
        params.put("nickname", nikeName);
        params.put("gender", gender);
        // This overload also attaches the header file under the "avatar" part name with the form
        // fields.
        RequestManager.post(url, params, "avatar", header, l, tag);
    }

    /**
     * 忘记密码
     */
    public static void forgetPas(String telNum, String newPass,
                                 RequestResultListener l, String tag) {
        String url = URL + "forgetPassword";
        RequestParams params = new RequestParams();
        params.put("account", telNum);
        // Only the hashed new password is sent with the account; no old password or code is
        // included.
        params.put("password", Tool.md5(newPass));
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 获取绑定信息
     */
    public static void getBindInfo(RequestResultListener l, String tag) {
        String url = URL + "getBindInfo";
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId());
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 绑定账号
     */
    public static void bindAccount(String accountId, String password, int accountType,
                                   RequestResultListener l, String tag) {
        String url = URL + "bindSeedAccount";
        RequestParams params = new RequestParams();
        params.put("user_id", ZZUser.getMe().getId());
        // The password is hashed the same way as in login and register. The rest of the fields are
        // forwarded as given.
        params.put("password", Tool.md5(password));
        params.put("account_id", accountId);
        params.put("account_type", accountType);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 检测手机号码是否是被注册过的
     */
    public static void checkRegister(String email, RequestResultListener l,
                                     String tag) {
        String url = URL + "checkTelExist";
        // The argument named email is sent as the phone account to checkTelExist.
        RequestParams params = new RequestParams("account", email);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 重新登录
     */
    public static void reLogin(RequestResultListener l, String tag) {
        String url = URL + "reLogin";
        // Sends only the current user's id and, like login, uses the overload with false.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId());
        RequestManager.post(url, params, false, l, tag);
    }

    /**
     * 第三方登录
     */
    public static void login3party(String accountId, String nickname, int gender, String avatar, int account_type,
                                   String accessToken, RequestResultListener l, String tag) {
        // Shares the "login" endpoint with login, but sends third-party profile fields and a token
        // instead of a password.
        String url = URL + "login";
        RequestParams params = new RequestParams();
        params.put("account", accountId);
        params.put("nickname", nickname);
        params.put("gender", gender);
        params.put("avatar_small", avatar);
        params.put("account_type", account_type);
        params.put("token", accessToken);
        RequestManager.post(url, params, false, l, tag);
    }

    public static DataBean parseLogin3party(String result) {
        // Returns the result of parse for "user" and "new_user" directly, with no conversion into
        // entities.
        return parse(result, new String[]{"user", "new_user"}, new Integer[]{0, 5});
    }


    /**
     * 编辑用户信息
     *
     * @param uid      用户id
     * @param nickname 用户昵称
     * @param gender   性别
     * @param signature 个性签名
     */
    public static void editInfo(long uid, String nickname, int gender,
                                String signature, File avatar, long birthday,
                                RequestResultListener l, String tag) {
        String url = URL + "update";
        // Every field is posted at once, and the avatar file goes as the "avatar" part.
        RequestParams params = new RequestParams("id" , uid)
                .put("nickname" , nickname).put("gender" , gender)
                .put("signature" , signature).put("birthday",birthday);
        RequestManager.post(url, params, "avatar", avatar, l, tag);
    }

    /**
     * 编辑个性签名
     *
     * @param uid       用户id
     * @param signature 个性签名
     */
    public static void updateSignInfo(long uid, String signature,
                                      RequestResultListener l, String tag) {
        String url = URL + "update";
        // Hits the same update endpoint with only the id and signature.
        RequestParams params = new RequestParams("id" , uid)
                .put("signature" , signature);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 单独编辑头像
     *
     * @param uid    用户id
     * @param avatar 用户的头像
     */
    public static void updateAvatarInfo(long uid, File avatar,
                                        RequestResultListener l, String tag) {
        String url = URL + "update";
        RequestParams params = new RequestParams("id" , uid);
        // Sends only the id plus the avatar file part to update.
        RequestManager.post(url, params, "avatar", avatar, l, tag);
    }

    /**
     * 根据昵称搜索用户
     *
     * @param nickName 搜索的昵称
     */
    public static void searchUsers(String nickName, RequestResultListener l,
                                   String tag) {
        String url = URL + "searchUser";
        // The result size is fixed to DEFAULT_SEARCH_PAGE_SIZE, which is 50.
        RequestParams params = new RequestParams("nickname" , nickName)
                .put("num" , DEFAULT_SEARCH_PAGE_SIZE);
        RequestManager.post(url, params, l, tag);
    }


    /**
     * 将某人放入黑名单
     */
    public static void addBlacklist(long user_id,
                                    RequestResultListener l, String tag) {
        String url = URL + "addBlacklist";
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // The target user goes in user_id and the current user in mine_id. removeBlackList uses
        // the same pairing.
        params.put("mine_id", ZZUser.getMe().getId());
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 将某人从黑名单中移出
     */
    public static void removeBlackList(long user_id,
                                       RequestResultListener l, String tag) {
        String url = URL + "deleteBlacklist";
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("mine_id", ZZUser.getMe().getId());
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 解析在后台获取的用户列表
     *
     * @return 用户列表
     */
    @NonNull
    public static DataBean parseRecommendFriend(String result) {
        // On success, mData is expected to be the "users" array.
        DataBean bean = aParse(result, "users");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            List<ZZUser> recommend = new ArrayList<ZZUser>();
            for (int i = 0, l = ja.length(); i < l; i++) {
                try {
                    // An element that fails to parse is printed and skipped, so the list can be
                    // shorter than the array.
                    recommend.add(new ZZUser(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = recommend;
        }
        return bean;
    }

    /**
     * Sent as num and note_num by getValuableUser.
     */
    public static final int DEFAULT_NUM = 5;

    public static final int DEFAULT_NOTE_NUM = 3;
    /**
     * Read by searchUsers above. Being a compile-time constant, it is already set when used there.
     */
    public static final int DEFAULT_SEARCH_PAGE_SIZE = 50;


    /**
     * 根据指定的用户id来获取有价值的用户
     *
     * @param usersIds 指定的用户id
     */
    public static void getValuableUser(List<Long> usersIds,
                                       RequestResultListener l, String tag) {
        String url = URL + "listDeserveUsers";
        String ids = null;
        if (usersIds != null) {
            // The ids are joined with ",", so [3, 7] becomes "3,7". This differs from the "|" used
            // by getUserInfoById.
            ids = TextUtils.join(",", usersIds);
        }
        // A null list puts a null userIds value instead of skipping the request.
        RequestParams params = new RequestParams("num", DEFAULT_NUM).put(
                "note_num", DEFAULT_NOTE_NUM).put("userIds", ids);

        RequestManager.post(url, params, l, tag);
    }

    /**
     * 解析获取有价值用户api返回的数据
     *
     * @return 有价值的用户列表
     */
    @NonNull
    public static DataBean parseValuableUser(String result) {
        DataBean bean = aParse(result, "users");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            List<WorthAttentionUser> us = new ArrayList<WorthAttentionUser>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    WorthAttentionUser waUser = new WorthAttentionUser(ja.getJSONObject(i));
                    // Users whose habit name is empty are left out, along with entries that fail
                    // to parse.
                    if (!TextUtils.isEmpty(waUser.getmHabit().getmName())) {
                        us.add(waUser);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = us;
        }
        return bean;
    }

    /**
     * 从后台获取推荐的好友
     */
    public static void getRecommendFriend(RequestResultListener l, String tag) {
        String url = URL + "recommendChoiceUsers";
        // Posts with no parameters at all.
        RequestManager.post(url, null, l, tag);
    }

    /**
     * 解析来自心情列表的好友推荐接口数据
     *
     * @return 推荐的用户
     */
    @NonNull
    public static DataBean parseMindFeedsRecommendFriend(String result) {
        DataBean bean = aParse(result, "users");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            List<HotUser> hotUsers = new ArrayList<HotUser>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // Entries that throw JSONException are printed and skipped.
                    hotUsers.add(new HotUser(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = hotUsers;
        }
        return bean;
    }

    /**
     * 邮箱找回密码
     */
    public static void findPsw(String email, RequestResultListener l,
                               String tag) {
        String url = URL + "findBackPsw";
        RequestParams params = new RequestParams("account", email);
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 修改密码
     *
     * @param orgPsw 原来的密码
     * @param newPsw 新的密码
     */
    public static void modifyPsw(String orgPsw, String newPsw,
                                 RequestResultListener l, String tag) {
        String url = URL + "changePsw";
        // The old and new passwords are both hashed before sending, together with the current
        // user's id.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe()
                .getId()).put("password", Tool.md5(orgPsw)).put(
                "new_password", Tool.md5(newPsw));
        RequestManager.post(url, params, l, tag);
    }

    /**
     * 退出登录
     */
    public static void logout(RequestResultListener l, String tag) {
        String url = URL + "logout";
        // Sends no parameters, as getRecommendFriend does.
        RequestManager.post(url, null, l, tag);
    }

    public static void bindSeedAccount(String token, int account_type,
                                       RequestResultListener l, String tag) {
        String url = URL + "bindSeedAccount";
        // Posts to the same bindSeedAccount action as bindAccount, but passes the token as
        // account_id and sends no password.
        RequestParams params = new RequestParams("user_id", ZZUser.getMe().getId()).put("account_id",
                token).put("account_type", account_type);
        RequestManager.post(url, params, l, tag);
    }
}
