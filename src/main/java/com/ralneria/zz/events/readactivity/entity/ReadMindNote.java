/*
 * Models a mind note posted in a reading activity: its author, text, picture URLs, counts, and
 * lists of comments and likes. Server JSON fills everything, including the nested comments and
 * likes. The "#,#" text form from toString and fromString carries only ten scalar fields, so notes
 * restored that way, or built by toMindNote, have empty lists, no user and province 0. The cached
 * counts change only through the plus and minus methods, separately from the add, delete and
 * cancel methods that edit the lists in place.
 */
package com.ralneria.zz.events.readactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMindNote implements Serializable {
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
    private static final String KEY_MIND_PIC_BIG = "mind_pic_big";
    private static final String KEY_MIND_PIC_CROP = "mind_pic_crop";
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_PROP_COUNT = "prop_count";

    private static final String KEY_COMMENT_COUNT = "comment_count";

    private static final String KEY_PROVINCE_ID = "province_id";
    private static final String KEY_PROVINCE_NAME = "province_name";

    private static final String KEY_USER = "user";
    private static final String KEY_PROPS = "props";
    private static final String KEY_COMMENTS = "comments";

    private static final String KEY_ACTIVITY_ID = "activity_id";

    public static final String SEPRATOR = "#,#";

    private long mId;
    private long mUserId;
    private String mNote;
    private String mMindPicSmall;
    private String mMindPicBig;
    private String mMindPicCrop;

    private long mAddTime;
    private int mPropCount;

    private int mCommentCount;

    private int mProvinceId;

    /**
     * Comments delivered with the note; mMoreComments holds extra comments added later through
     * addMoreComment.
     */
    private List<ReadComment> mComments;
    private List<ReadComment> mMoreComments;
    private List<ReadLike> mLikes;
    private ZZUser mUser;

    private int mActivityId;

    /**
     * Used by fromString and toMindNote; it creates all three lists, so the add methods find them
     * non-null.
     */
    private ReadMindNote() {
        mComments = new ArrayList<>();
        mMoreComments = new ArrayList<>();
        mLikes = new ArrayList<>();
    }

    public ReadMindNote(JSONObject jsonObject) {
        mComments = new ArrayList<>();
        mMoreComments = new ArrayList<>();
        mLikes = new ArrayList<>();

        // optInt and optLong give 0 for missing keys, so absent numbers read as 0 and absent
        // strings read as "".
        mActivityId = jsonObject.optInt(KEY_ACTIVITY_ID);
        mAddTime = jsonObject.optLong(KEY_ADD_TIME);

        mCommentCount = jsonObject.optInt(KEY_COMMENT_COUNT);

        // Each array element becomes a ReadComment. The comment_count value is kept separately and
        // is not derived from this array's length.
        if(jsonObject.has(KEY_COMMENTS)) {
            JSONArray array = jsonObject.optJSONArray(KEY_COMMENTS);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                ReadComment item = new ReadComment(array.optJSONObject(i));
                mComments.add(item);
            }
        }

        mId = jsonObject.optLong(KEY_ID);
        mNote =jsonObject.optString(KEY_MIND_NOTE);
        mMindPicBig =jsonObject.optString(KEY_MIND_PIC_BIG);
        mMindPicCrop =jsonObject.optString(KEY_MIND_PIC_CROP);
        mMindPicSmall =jsonObject.optString(KEY_MIND_PIC_SMALL);
        mPropCount = jsonObject.optInt(KEY_PROP_COUNT);

        // Each like is built with ReadLike's JSON constructor, which leaves defaults for a
        // malformed element instead of throwing.
        if(jsonObject.has(KEY_PROPS)) {
            JSONArray props = jsonObject.optJSONArray(KEY_PROPS);
            int propsLength = props.length();
            for (int j = 0; j < propsLength; j++) {
                ReadLike like = new ReadLike(props.optJSONObject(j));
                mLikes.add(like);
            }
        }

        mProvinceId = jsonObject.optInt(KEY_PROVINCE_ID);

        // optJSONObject gives null when "user" is absent, and that null is passed to the ZZUser
        // constructor unchanged.
        mUser = new ZZUser(jsonObject.optJSONObject(KEY_USER));
        mUserId = jsonObject.optLong(KEY_USER_ID);
    }

    @Override
    public String toString() {
        // Null strings are written as "null" by TextUtils.join, which is why isEmpty treats the
        // value "null" as empty.
        String[] infos = new String[10];
        // The order matches fromString: id, user id, note, three picture URLs, add time, like
        // count, comment count and activity id. Comments, likes, user and province are not
        // written.
        infos[0] = String.valueOf(mId);
        infos[1] = String.valueOf(mUserId);
        infos[2] = mNote;
        infos[3] = mMindPicSmall;
        infos[4] = mMindPicBig;
        infos[5] = mMindPicCrop;
        infos[6] = String.valueOf(mAddTime);
        infos[7] = String.valueOf(mPropCount);
        infos[8] = String.valueOf(mCommentCount);
        infos[9] = String.valueOf(mActivityId);
        return TextUtils.join(SEPRATOR, infos);
    }

    /**
     * Parses the ten fields by position, and an empty or "null" text field becomes null. On a
     * parse error the note is still returned, with fields after the failing one left at defaults;
     * for example, a bad seventh field leaves the add time, counts and activity id at 0.
     */
    public static ReadMindNote fromString(String mindNote) {
        ReadMindNote note = new ReadMindNote();
        try {
            String[] infos = TextUtils.split(mindNote, SEPRATOR);
            note.mId = Long.parseLong(infos[0]);
            note.mUserId = Long.parseLong(infos[1]);
            note.mNote = isEmpty(infos[2]) ? null : infos[2];
            note.mMindPicSmall = isEmpty(infos[3]) ? null : infos[3];
            note.mMindPicBig = isEmpty(infos[4]) ? null : infos[4];
            note.mMindPicCrop = isEmpty(infos[5]) ? null : infos[5];
            note.mAddTime = Long.parseLong(infos[6]);
            note.mPropCount = Integer.parseInt(infos[7]);
            note.mCommentCount = Integer.parseInt(infos[8]);
            note.mActivityId = Integer.parseInt(infos[9]);
        }catch(Exception e){
            e.printStackTrace();
        }
        return note;
    }

    /**
     * Builds a note from separate values with the same empty-to-null rule as fromString; for
     * example, a note of "null" is stored as null.
     */
    public static ReadMindNote toMindNote(long id, long userid, String note, String small, String big, String crop, long addTime, int propCount, int commentCount, int activityId){
        ReadMindNote mindNote = new ReadMindNote();
        try {
            mindNote.mId = id;
            mindNote.mUserId = userid;
            mindNote.mNote = isEmpty(note) ? null : note;
            mindNote.mMindPicSmall = isEmpty(small) ? null : small;
            mindNote.mMindPicBig = isEmpty(big) ? null : big;
            mindNote.mMindPicCrop = isEmpty(crop) ? null : crop;
            mindNote.mAddTime = addTime;
            mindNote.mPropCount = propCount;
            mindNote.mCommentCount = commentCount;
            mindNote.mActivityId = activityId;
        }catch (Exception e){
            e.printStackTrace();
        }
        return mindNote;
    }

    /**
     * Catches the "null" text that toString writes for null fields. Only the exact value "null"
     * counts as empty.
     */
    private static boolean isEmpty(String note) {
        return TextUtils.isEmpty(note) || "null".equals(note);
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

    public String getPicCrop(){
        return mMindPicCrop;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public int getPropCount() {
        return mPropCount;
    }

    /**
     * Adjusts only the cached like count; the likes list is changed separately by addLike and
     * cancelLike, and callers keep the two in step.
     */
    public void propCountPlus() {
        mPropCount++;
    }

    public void propCountMinus() {
        mPropCount--;
    }


    public int getCommentCount() {
        return mCommentCount;
    }

    /**
     * Adjusts only the cached comment count; the comment lists are changed separately.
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

    public List<ReadComment> getComments() {
        return mComments;
    }
    public void setComments(List<ReadComment> comments) {
        mComments = comments;
    }
    public List<ReadLike> getLikes() {
        return mLikes;
    }
    public void setLikes(List<ReadLike> likes) {
        mLikes = likes;
    }

    public List<ReadComment> getMoreComments() {
        return mMoreComments;
    }
    public void setMoreComments(List<ReadComment> moreComments){
        mMoreComments = moreComments;
    }

    public int getProvinceId() {
        return mProvinceId;
    }

    public void setProvinceId(int mProvinceId) {
        this.mProvinceId = mProvinceId;
    }

    public void addMoreComment(ReadComment comment) {
        mMoreComments.add(comment);
    }
    public void clearMoreComment(){
        mMoreComments.clear();
    }

    /**
     * List.remove matches by equals, which ReadComment does not override, so only the very
     * instance held in the list is removed.
     */
    public void deleteComment(ReadComment comment) {
        if (mComments != null) {
            mComments.remove(comment);
        }
    }

    public void deleteMoreComment(ReadComment comment) {
        if (mMoreComments != null) {
            mMoreComments.remove(comment);
        }
    }

    public void addComment(ReadComment comment) {
        mComments.add(comment);
    }

    /**
     * Removes the first like whose poster id matches, then stops. The break also ends the for-each
     * right after the list changed, which could otherwise throw ConcurrentModificationException.
     * Nothing happens when no like matches.
     */
    public void cancelLike(long posterId){
        if(mLikes != null){
            long userId;
            for(ReadLike like : mLikes){
                userId = like.getPosterId();
                if(userId == posterId){
                    mLikes.remove(like);
                    break;
                }
            }
        }
    }

    /**
     * Inserts at index 0, so the newest like comes first.
     */
    public void addLike(ReadLike like){
        mLikes.add(0, like);
    }

    public int getActivityId() {
        return mActivityId;
    }

    public void setActivityId(int activityId) {
        this.mActivityId = activityId;
    }
}
