/*
 * Mind note posted for an activity, with its author, counts, and lists of comments, extra comments
 * and likes. The JSON constructor fills everything, building comments and likes one by one through
 * AuctionComment and AuctionLike. toString and fromString form a text round trip over eleven
 * scalar fields only. The lists, user and province id are not in the text, so a note rebuilt from
 * it has empty lists, a null user and a province id of 0. The mutator methods change counts and
 * lists in place.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心结数据模型
 *
 *
 */
public class AuctionMindNote {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_MIND_PIC_BIG = "mind_pic_big";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
    private static final String KEY_MIND_PIC_CROP = "mind_pic_crop";
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_PROP_COUNT = "prop_count";
    private static final String KEY_COMMENT_COUNT = "comment_count";
    private static final String KEY_USER = "user";
    private static final String KEY_PROVINCE_ID = "province_id";
    private static final String KEY_PROVINCE_NAME = "province_name";
    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_COMMENTS = "comments";
    private static final String KEY_PROPS = "props";
    public static final String SEPRATOR = "#,#";
    private long mId;   //id
    private long mUserId;   //用户id
    private String mNote;   //心结文本
    private String mMindPicSmall;   // 图片
    private String mMindPicBig;  // 大图片
    private String mMindPicCrop;    // 裁剪大图
    private long mAddTime;   // 添加时间
    private int mPropCount;  // 点赞数
    private int mCommentCount; // 评论数
    private int mProvinceId;
    private int mActivityId;   // 对应的活动id
    private String mProvinceName;
    private ZZUser mUser;   //用户信息
    /**
     * Filled from the JSON comments array. mMoreComments below is never filled by the constructor
     * and changes only through setMoreComments and addMoreComment.
     */
    private List<AuctionComment> mComments = new ArrayList<>();
    private List<AuctionComment> mMoreComments = new ArrayList<>();
    /**
     * When likes are added through addLike, this list holds them newest first.
     */
    private List<AuctionLike> mLikes = new ArrayList<>();

    private AuctionMindNote() {

    }

    public AuctionMindNote(JSONObject json) {

        mActivityId = json.optInt(KEY_ACTIVITY_ID);
        mAddTime = json.optLong(KEY_ADD_TIME);
        mCommentCount = json.optInt(KEY_COMMENT_COUNT);
        // A missing comments array leaves mComments empty rather than null. Each element becomes
        // an AuctionComment, in array order.
        JSONArray commentArray = json.optJSONArray(KEY_COMMENTS);
        if(commentArray != null) {
            int len = commentArray.length();
            for(int j = 0; j < len; j++) {
                AuctionComment comment = new AuctionComment(commentArray.optJSONObject(j));
                mComments.add(comment);
            }
        }
        mId = json.optLong(KEY_ID);
        mNote = json.optString(KEY_MIND_NOTE);
        mMindPicBig = json.optString(KEY_MIND_PIC_BIG);
        mMindPicCrop = json.optString(KEY_MIND_PIC_CROP);
        mMindPicSmall = json.optString(KEY_MIND_PIC_SMALL);
        mPropCount = json.optInt(KEY_PROP_COUNT);

        // Same pattern for likes: each element becomes an AuctionLike, and a missing array leaves
        // the list empty.
        JSONArray likeArray = json.optJSONArray(KEY_PROPS);
        if(likeArray != null) {
            int len = likeArray.length();
            for(int j = 0; j < len; j++) {
                AuctionLike like = new AuctionLike(likeArray.optJSONObject(j));
                mLikes.add(like);
            }
        }
        mProvinceId = json.optInt(KEY_PROVINCE_ID);
        mProvinceName = json.optString(KEY_PROVINCE_NAME);
        mUser = new ZZUser(json.optJSONObject(KEY_USER));
        mUserId = json.optLong(KEY_USER_ID);
    }


    /**
     * Joins eleven fields in a fixed order that fromString reads by index. Null strings come out
     * as the text "null", which isEmpty later maps back to null for the note and picture fields.
     */
    @Override
    public String toString() {
        String result = TextUtils.join(SEPRATOR, new Object[]{mId
                , mUserId
                , mNote
                , mMindPicSmall
                , mMindPicBig
                , mMindPicCrop
                , mAddTime
                , mPropCount
                , mCommentCount
                , mActivityId
                , mProvinceName});
        return result;
    }

    /**
     * Starts from the private constructor, so the three lists begin empty. A parse error is caught
     * and printed, and fields from the failing index onward keep their defaults. For example, an
     * input of only 7 parts sets id through add time, then fails at index 7 and leaves the prop,
     * comment and activity values at 0.
     */
    public static AuctionMindNote fromString(String reqNote) {

        AuctionMindNote result = new AuctionMindNote();
        try {
            String[] reqNoteSplit = TextUtils.split(reqNote, SEPRATOR);
            result.mId = Long.parseLong(reqNoteSplit[0]);
            result.mUserId = Long.parseLong(reqNoteSplit[1]);
            result.mNote = isEmpty(reqNoteSplit[2]) ? null : reqNoteSplit[2];
            result.mMindPicSmall = isEmpty(reqNoteSplit[3]) ? null : reqNoteSplit[3];
            result.mMindPicBig = isEmpty(reqNoteSplit[4]) ? null : reqNoteSplit[4];
            result.mMindPicCrop = isEmpty(reqNoteSplit[5]) ? null : reqNoteSplit[5];
            result.mAddTime = Long.parseLong(reqNoteSplit[6]);
            result.mPropCount = Integer.parseInt(reqNoteSplit[7]);
            result.mCommentCount = Integer.parseInt(reqNoteSplit[8]);
            result.mActivityId = Integer.parseInt(reqNoteSplit[9]);
            result.mProvinceName = reqNoteSplit[10];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Same normalization as fromString but from separate values. An empty or "null" note or
     * picture becomes null, while the province name is stored unchanged.
     */
    public static AuctionMindNote toMindNote(long id
            , long userId
            , String note
            , String mindPicSmall
            , String mindPicBig
            , String mindPicCrop
            , long addTime
            , int propCount
            , int commentCount
            , int activityId
            , String provinceName) {

        AuctionMindNote result = new AuctionMindNote();
        try {
            result.mId = id;
            result.mUserId = userId;
            result.mNote = isEmpty(note) ? null : note;
            result.mMindPicSmall = isEmpty(mindPicSmall) ? null : mindPicSmall;
            result.mMindPicBig = isEmpty(mindPicBig) ? null : mindPicBig;
            result.mMindPicCrop = isEmpty(mindPicCrop) ? null : mindPicCrop;
            result.mAddTime = addTime;
            result.mPropCount = propCount;
            result.mCommentCount = commentCount;
            result.mActivityId = activityId;
            result.mProvinceName = provinceName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }


    /**
     * True for null, "", or the exact text "null", which is how TextUtils.join writes a null
     * field.
     */
    private static boolean isEmpty(String req) {
        return TextUtils.isEmpty(req) || "null".equals(req);
    }

    public long getId() {
        return mId;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getNote() {
        return mNote;
    }

    public String getPicSmall() {
        return mMindPicSmall;
    }

    public String getPicBig() {
        return mMindPicBig;
    }

    public String getPicCrop() {
        return mMindPicCrop;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public int getPropCount() {
        return mPropCount;
    }

    public void propCountPlus() {
        mPropCount++;
    }

    /**
     * Decrements with no floor, so calling it at 0 gives -1.
     */
    public void propCountMinus() {
        mPropCount--;
    }


    public int getCommentCount() {
        return mCommentCount;
    }

    /**
     * These counters are not tied to the sizes of the lists; each call changes the stored count by
     * one.
     */
    public void commentCountPlus() {
        mCommentCount++;
    }

    public void commentCountMinus() {
        mCommentCount--;
    }

    public ZZUser getUser() {
        return mUser;
    }

    public void setUser(ZZUser user) {
        mUser = user;
    }

    public List<AuctionComment> getComments() {
        return mComments;
    }

    public void setComments(List<AuctionComment> comments) {
        this.mComments = comments;
    }

    public List<AuctionLike> getLikes() {
        return mLikes;
    }

    public void setLikes(List<AuctionLike> likes) {
        this.mLikes = likes;
    }

    public List<AuctionComment> getMoreComments() {
        return mMoreComments;
    }

    public void setMoreComments(List<AuctionComment> moreComments) {
        this.mMoreComments= moreComments;
    }

    public int getProvinceId() {
        return mProvinceId;
    }

    public void setProvinceId(int provinceId) {
        this.mProvinceId = provinceId;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        this.mProvinceName = provinceName;
    }

    /**
     * Appends to the extra comments list, which is separate from mComments.
     */
    public void addMoreComment(AuctionComment comment) {
        mMoreComments.add(comment);
    }

    public void clearMoreComment() {
        mMoreComments.clear();
    }

    /**
     * List.remove uses equals, which AuctionComment does not override, so only the same instance
     * is removed. The null check covers a list replaced through setComments(null).
     */
    public void deleteComment(AuctionComment comment) {
        if(mComments != null) {
            mComments.remove(comment);
        }
    }

    /**
     * Same identity-based removal, applied to the extra comments list.
     */
    public void deleteMoreComment(AuctionComment comment) {
        if(mMoreComments!= null) {
            mMoreComments.remove(comment);
        }
    }

    /**
     * Appends to the end, unlike addLike, which inserts at the front.
     */
    public void addComment(AuctionComment comment) {
        mComments.add(comment);
    }

    /**
     * Removes only the first like whose poster id equals id. The break right after removal is
     * needed, because continuing the for-each loop after changing the list would throw
     * ConcurrentModificationException.
     */
    public void cancelLike(long id) {
        if(mLikes != null) {
            for(AuctionLike like : mLikes) {
                if(like.getPosterId() == id) {
                    mLikes.remove(like);
                    break;
                }
            }
        }

    }

    /**
     * Inserting at index 0 shifts the existing likes right; with likes [a, b], adding c gives [c,
     * a, b].
     */
    public void addLike(AuctionLike like) {
        // Add to front;
        mLikes.add(0, like);
    }

    public int getActivityId() {
        return mActivityId;
    }

    public void setActivityId(int activityId) {
        this.mActivityId = activityId;
    }
}
