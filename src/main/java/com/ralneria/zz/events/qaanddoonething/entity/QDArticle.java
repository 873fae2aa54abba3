/*
 * Holds one article parsed from a server JSON object, with read-only getters, and can pass between
 * Android components as a Parcelable. The JSON constructor requires id and article_type. Every
 * other field is read only when its key is present and otherwise keeps its Java default of 0 or
 * null. Parceling carries only the id and type, so an instance rebuilt from a Parcel has every
 * other field at its default.
 */
package com.ralneria.zz.events.qaanddoonething.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralneria.zz.entity.ZZUser;

import org.json.JSONException;
import org.json.JSONObject;

public class QDArticle implements Parcelable {


    private static final String KEY_ID = "id";
    private static final String KEY_ARTICLE_TYPE = "article_type";
    private static final String KEY_ARTICLE_DESC = "article_desc";

    private static final String KEY_NUM = "num";

    private static final String KEY_READ_NUM = "read_num";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTICLE_IMAGE = "article_image";
    private static final String KEY_ARTICLE_TITLE = "article_title";
    private static final String KEY_PUB_DATE = "pub_date";


    private static final String KEY_IS_PUBLISH = "is_publish";
    private static final String KEY_PRIZE_IMAGE = "prize_image";
    private static final String KEY_PRIZE_DESC = "prize_desc";
    private static final String KEY_PRIZE_NAME = "prize_name";

    private static final String KEY_USER = "user";

    private static final String KEY_HABIT_NAME = "habit_name";

    private static final String KEY_MIND_NOTE_ID = "mind_note_id";


    /**
     * Type values the history adapter compares against to choose the label for its count.
     */
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;


    // 文章id
    private long mArticleId;
    // 文章类型，TYPE_TWO 或 TYPE_THREE
    private int mArticleType;
    // 文章描述
    private String mArticleDesc;
    /**
     * Read from "num"; the history adapter shows it as the per-row count.
     */
    private int mNum;
    private int mReadNum;
    // 文章图片
    private String mImgurl;
    // 文章标题
    private String mArticleTitle;
    // 发布时间戳（秒）
    private long mPubDate;
    /**
     * Read from is_publish as an int; it defaults to 0 when the key is absent.
     */
    private int mIsPublish;
    // 习惯名字
    private String mHabitName;
    // 奖品描述
    private String mPrizeDesc;
    // 奖品图片
    private String mPrizeImage;
    // 奖品名字
    private String mPrizeName;

    /**
     * Read from "title", a key separate from article_title, which feeds mArticleTitle.
     */
    private String mTitle;

    private ZZUser mUser;

    /**
     * Read from mind_note_id; it stays 0 when the key is absent.
     */
    private long mMindNoteId;


    public QDArticle(){

    }

    public QDArticle(long mArticleId, int mArticleType) {
        this.mArticleId = mArticleId;
        this.mArticleType = mArticleType;
    }

    /**
     * A missing or mistyped id or article_type throws before any optional field is read, leaving
     * only defaults. A present key of the wrong type stops parsing at that field and keeps the
     * fields set before it. In either case the JSONException is only logged, and construction
     * still succeeds.
     */
    public QDArticle(JSONObject jo){
        try {

            mArticleId = jo.getLong(KEY_ID);
            mArticleType = jo.getInt(KEY_ARTICLE_TYPE);

            if (jo.has(KEY_ARTICLE_DESC))
                mArticleDesc = jo.getString(KEY_ARTICLE_DESC);

            if (jo.has(KEY_NUM))
                mNum = jo.getInt(KEY_NUM);

            if (jo.has(KEY_READ_NUM))
                mReadNum = jo.getInt(KEY_READ_NUM);

            if (jo.has(KEY_TITLE))
                mTitle = jo.getString(KEY_TITLE);

            if (jo.has(KEY_ARTICLE_IMAGE))
                mImgurl = jo.getString(KEY_ARTICLE_IMAGE);

            if (jo.has(KEY_ARTICLE_TITLE))
                mArticleTitle = jo.getString(KEY_ARTICLE_TITLE);

            if (jo.has(KEY_PUB_DATE))
                mPubDate = jo.getLong(KEY_PUB_DATE);

            if (jo.has(KEY_IS_PUBLISH))
                mIsPublish = jo.getInt(KEY_IS_PUBLISH);

            if (jo.has(KEY_HABIT_NAME))
                mHabitName = jo.getString(KEY_HABIT_NAME);

            if (jo.has(KEY_PRIZE_DESC))
                mPrizeDesc = jo.getString(KEY_PRIZE_DESC);

            if (jo.has(KEY_PRIZE_IMAGE))
                mPrizeImage = jo.getString(KEY_PRIZE_IMAGE);

            if (jo.has(KEY_PRIZE_NAME))
                mPrizeName = jo.getString(KEY_PRIZE_NAME);

            // The nested user object is parsed by ZZUser's own JSON constructor.
            if (jo.has(KEY_USER))
                mUser = new ZZUser(jo.getJSONObject(KEY_USER));

            if (jo.has(KEY_MIND_NOTE_ID))
                mMindNoteId = jo.getLong(KEY_MIND_NOTE_ID);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public long getmArticleId() {
        return mArticleId;
    }

    public int getmArticleType() {
        return mArticleType;
    }

    public String getmArticleDesc() {
        return mArticleDesc;
    }

    public int getNum() {
        return mNum;
    }

    public int getReadNum() {
        return mReadNum;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getmImgurl() {
        return mImgurl;
    }

    public String getmArticleTitle() {
        return mArticleTitle;
    }

    public long getmPubDate() {
        return mPubDate;
    }

    public int getmIsPublish() {
        return mIsPublish;
    }

    public String getmHabitName() {
        return mHabitName;
    }

    public String getmPrizeDesc() {
        return mPrizeDesc;
    }

    public String getmPrizeImage() {
        return mPrizeImage;
    }

    public String getmPrizeName() {
        return mPrizeName;
    }

    public ZZUser getUser() {
        return mUser;
    }

    public long getMindNoteId() {
        return mMindNoteId;
    }

    /**
     * Reads must follow the order writeToParcel writes: the long id first, then the int type.
     */
    protected QDArticle(Parcel in) {
        mArticleId = in.readLong();
        mArticleType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mArticleId);
        dest.writeInt(mArticleType);
    }

    /**
     * The Parcelable contract requires this creator; Parcel uses it to rebuild single instances
     * and arrays.
     */
    public static final Parcelable.Creator<QDArticle> CREATOR = new Parcelable.Creator<QDArticle>() {
        @Override
        public QDArticle createFromParcel(Parcel in) {
            return new QDArticle(in);
        }

        @Override
        public QDArticle[] newArray(int size) {
            return new QDArticle[size];
        }
    };
}
