/*
 * Holds a user profile parsed from JSON, turns it into one string with two tabs between values for
 * local storage, and rebuilds it from that string. It also keeps the signed-in user in a static
 * cache. saveMe writes both MyInfoStore and the cache. getMe reloads from MyInfoStore when the
 * cache is empty or invalid, then starts a network request whose success calls saveMe again.
 * logout invalidates the cache and clears the local stores. addFollow and cancelFollow move
 * mRelationWithMe between the four states listed on that field.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.localstore.LocalStoreManager;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.io.Serializable;

import org.json.JSONObject;

public class ZZUser implements Comparable<ZZUser>, Serializable {

    private static final String TAG = ZZUser.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Stays 1 when user_type is absent or null in the JSON.
     */
    public int mType = 1;
    private static final String USER_TYPE = "user_type";

    /**
     * Set true once JSON parsing gets past the relation field, or once string parsing gets past
     * position 10. getMe treats false as a reason to reload and request again.
     */
    public boolean mIsValid = false;

    public long mId;
    private static final String KEY_ID = "id";

    public String mAccount;
    private static final String KEY_ACCOUNT = "account";

    public String mNickName;
    private static final String KEY_NICKNAME = "nickname";

    public int mAccountType;
    private static final String KEY_ACCOUNT_TYPE = "account_type";

    public int mGender;
    private static final String KEY_GENDER = "gender";

    public String mSignature;
    private static final String KEY_SIGNATURE = "signature";

    public String mAvatarBig;
    private static final String KEY_AVATAR_BIG = "avatar_big";

    public String mAvatarSmall;
    private static final String KEY_AVATAR_SMALL = "avatar_small";

    public long mBirthday;
    private static final String KEY_BIRTHDAY = "birthday";

    public long mRegisterTime;
    private static final String KEY_REGISTER_TIME = "register_time";

    public int mExposeDiary;
    private static final String KEY_EXPOSE_DIARY = "expose_diary";

    // 0：无关系，1：互关，2：已关注但未互关，3：被关注但未互关
    public int mRelationWithMe;
    private static final String KEY_RELATION_WITH_ME = "relation_with_me";

    public int mFansCount;
    private static final String KEY_FANS_COUNT = "fans_count";

    public int mFriendsCount;
    private static final String KEY_FRIENDS_COUNT = "friends_count";

    public int mCheckinTimes;
    private static final String KEY_CHECKIN_TIMES = "check_in_times";

    private static final String SERIALIZE_SEPERATOR = "\t\t";

    /**
     * The one cached signed-in user. getMe reads and sets it under the class lock, while saveMe
     * and logout assign it directly.
     */
    private static ZZUser me = null;

    /**
     * Set only through setSortLetters. It is neither parsed from JSON nor written by toString, so
     * it is lost in a string round trip.
     */
    private String sortLetters;

    public ZZUser() {
    }

    /**
     * Each key is read only when it is present and not null, so absent values keep their defaults.
     * The relation is the exception: an absent relation becomes -1, and any error stops parsing at
     * that field.
     */
    public ZZUser(JSONObject jo) {
        try {
            if (!jo.isNull(KEY_ID)) {
                mId = jo.getLong(KEY_ID);
            }
            if (!jo.isNull(KEY_ACCOUNT)) {
                mAccount = jo.getString(KEY_ACCOUNT);
            }
            if (!jo.isNull(KEY_NICKNAME)) {
                mNickName = jo.getString(KEY_NICKNAME);
            }
            if (!jo.isNull(KEY_ACCOUNT_TYPE)) {
                // optInt gives 0 instead of throwing when the value is not a number.
                mAccountType = jo.optInt(KEY_ACCOUNT_TYPE);
            }
            if (!jo.isNull(KEY_GENDER)) {
                mGender = jo.getInt(KEY_GENDER);
            }
            if (!jo.isNull(KEY_SIGNATURE)) {
                mSignature = jo.getString(KEY_SIGNATURE);
            }
            if (!jo.isNull(KEY_AVATAR_BIG)) {
                mAvatarBig = jo.getString(KEY_AVATAR_BIG);
            }
            if (!jo.isNull(KEY_AVATAR_SMALL)) {
                mAvatarSmall = jo.getString(KEY_AVATAR_SMALL);
            }
            if (!jo.isNull(KEY_BIRTHDAY)) {
                mBirthday = jo.getLong(KEY_BIRTHDAY);
            }
            if (!jo.isNull(USER_TYPE)) {
                mType = jo.getInt(USER_TYPE);
            }
            if (jo.has(KEY_REGISTER_TIME) && !jo.isNull(KEY_REGISTER_TIME)) {
                mRegisterTime = jo.getLong(KEY_REGISTER_TIME);
            }
            if (!jo.isNull(KEY_EXPOSE_DIARY)) {
                mExposeDiary = jo.getInt(KEY_EXPOSE_DIARY);
            }
            // -1 means no relation was given. It is not one of the four states above, and
            // addFollow and cancelFollow leave it unchanged.
            if (jo.has(KEY_RELATION_WITH_ME)) {
                mRelationWithMe = jo.getInt(KEY_RELATION_WITH_ME);
            } else {
                mRelationWithMe = -1;
            }
            // Set before the three counts, so a bad count still leaves the user valid with that
            // count at 0.
            mIsValid = true;

            if (jo.has(KEY_FANS_COUNT)) {
                mFansCount = jo.getInt(KEY_FANS_COUNT);
            }
            if (jo.has(KEY_FRIENDS_COUNT)) {
                mFriendsCount = jo.getInt(KEY_FRIENDS_COUNT);
            }
            if (jo.has(KEY_CHECKIN_TIMES)) {
                mCheckinTimes = jo.getInt(KEY_CHECKIN_TIMES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument is ignored, leaving both the store and the cache unchanged.
     */
    public static void saveMe(ZZUser me) {
        if (me != null) {
            MyInfoStore.saveMe(me.toString());
            ZZUser.me = me;
        }
    }

    public static ZZUser getMe() {
        // The first check skips the lock once a valid user is cached. The second check inside the
        // lock stops two threads that both saw an invalid user from reloading twice.
        if (me == null || !me.isValid()) {
            synchronized (ZZUser.class) {
                // fromString never returns null, so me is non-null after the reload. With an empty
                // store it is a blank user with id 0 that stays invalid.
                if (me == null || !me.isValid()) {
                    // get my id from local cache first
                    me = ZZUser.fromString(MyInfoStore.getMe());

                    // async get user info from network
                    RequestResultListener listener = new RequestResultListener() {

                        @Override
                        public void requestSuccess(String jsonString) {
                            // Runs later, after getMe has already returned the stored copy. On
                            // success it replaces the cache and store through saveMe and also
                            // keeps the raw JSON; on failure nothing changes.
                            DataBean baseBean = UserAPI.parseUserInfo(jsonString);
                            if (baseBean.mFlag) {
                                ZZUser retUser = (ZZUser) baseBean.mData;
                                ZZUser.saveMe(retUser);
                                MyInfoStore.saveMeJson(baseBean.json);
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            // do nothing
                        }
                    };
                    // Requests with the id restored from the store, which is 0 when nothing was
                    // saved.
                    UserAPI.getUserInfo(me.getId(), listener, TAG);
                }
            }
        }
        // Can return an invalid user. Each later call made while it stays invalid reloads from the
        // store and sends another request.
        return me;
    }

    @Override
    public String toString() {
        // The order must match fromString's positions. The register time is last at position 15,
        // and fromString treats it as optional.
        return TextUtils.join(SERIALIZE_SEPERATOR, new Object[]{mId, mAccount, mNickName, mGender,
                mSignature, mBirthday, mAvatarBig, mAvatarSmall, mExposeDiary, mAccountType,
                mRelationWithMe, mFansCount, mFriendsCount, mCheckinTimes, mType, mRegisterTime});
    }

    /**
     * Never returns null. Null or empty input gives a blank, invalid user. Parsing stops at the
     * first bad part and keeps the earlier values, and a fifteen-part string parses fully with
     * register time 0.
     */
    public static ZZUser fromString(String str) {
        ZZUser aUser = new ZZUser();
        try {
            if (!TextUtils.isEmpty(str)) {
                String[] strs = TextUtils.split(str, SERIALIZE_SEPERATOR);
                aUser.mId = Long.parseLong(strs[0]);
                aUser.mAccount = strs[1];
                aUser.mNickName = strs[2];
                aUser.mGender = Integer.parseInt(strs[3]);
                aUser.mSignature = strs[4];
                aUser.mBirthday = Long.parseLong(strs[5]);
                aUser.mAvatarBig = strs[6];
                aUser.mAvatarSmall = strs[7];
                aUser.mExposeDiary = Integer.parseInt(strs[8]);
                aUser.mAccountType = Integer.parseInt(strs[9]);
                aUser.mRelationWithMe = Integer.parseInt(strs[10]);
                aUser.mIsValid = true;
                aUser.mFansCount = Integer.parseInt(strs[11]);
                aUser.mFriendsCount = Integer.parseInt(strs[12]);
                aUser.mCheckinTimes = Integer.parseInt(strs[13]);
                aUser.mType = Integer.parseInt(strs[14]);
                if (strs.length > 15) {
                    aUser.mRegisterTime = Long.parseLong(strs[15]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aUser;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public long getId() {
        return mId;
    }

    public String getIMUser() {
        // Example: id 42 gives "zz421932ad".
        return "zz" + mId + "1932ad";
    }

    public String getIMPwd() {
        return Tool.md5(getIMUser());
    }

    public String getAccount() {
        return mAccount;
    }

    public int getAccountType() {
        return mAccountType;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String newName) {
        this.mNickName = newName;
    }

    public int getGender() {
        return mGender;
    }

    public String getSignature() {
        return mSignature;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public String getAvatarBig() {
        return mAvatarBig;
    }

    public String getAvatarSmall() {
        return mAvatarSmall;
    }

    public long getRegisterTime() {
        return mRegisterTime;
    }

    public int getExposedDiary() {
        return mExposeDiary;
    }

    public boolean isExposeDiary() {
        return Tool.int2bool(mExposeDiary);
    }

    public int getRelationWithMe() {
        return mRelationWithMe;
    }

    public int getFansCount() {
        return mFansCount;
    }

    public int getFriendsCount() {
        return mFriendsCount;
    }

    public int getCheckinTimes() {
        return mCheckinTimes;
    }

    /**
     * These four methods change only the in-memory count. Nothing is stored unless saveMe is
     * called with this object.
     */
    public void plusFansCount() {
        mFansCount++;
    }

    public void minusFansCount() {
        mFansCount--;
    }

    public void plusFriendsCount() {
        mFriendsCount++;
    }

    public void minusFriendsCount() {
        mFriendsCount--;
    }

    public int getType() {
        return mType;
    }

    public void setmRelationWithMe(int mRelationWithMe) {
        this.mRelationWithMe = mRelationWithMe;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setIsValid(boolean valid) {
        mIsValid = valid;
    }

    public void addFollow() {
        // 被关注但未互关->互关
        if (mRelationWithMe == 3) {
            mRelationWithMe = 1;
        }
        // 无关系->已关注但未互关
        else if (mRelationWithMe == 0) {
            mRelationWithMe = 2;
        }
    }

    /**
     * Unfollowing reverses addFollow: 1 becomes 3 and 2 becomes 0. The states 0, 3 and -1 are left
     * as they are.
     */
    public void cancelFollow() {
        // 互关->被关注但未互关
        if (mRelationWithMe == 1) {
            mRelationWithMe = 3;
        }
        // 已关注但未互关->无关系
        else if (mRelationWithMe == 2) {
            mRelationWithMe = 0;
        }
    }

    public boolean isFollowedByMe() {
        return mRelationWithMe == 1 || mRelationWithMe == 2;
    }

    public static void logout() {
        // Marks the old object invalid first, so any other reference to it also fails isValid. The
        // cache is then dropped and the local stores cleared, so the next getMe reloads from an
        // empty store.
        me.setIsValid(false);
        me = null;
        LocalStoreManager.clearAll();
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setRelation(int relationWithMe) {
        this.mRelationWithMe = relationWithMe;
    }

    @Override
    public int compareTo(ZZUser others) {
        // Every pair compares equal, so sorting by natural order keeps a stable sort's input
        // order.
        return 0;
    }
}
