/*
 * Holds one home-page promotion and moves it between three forms: parsed from a server JSON
 * object, flattened to a tab-separated string and back through toString and fromString, and passed
 * between Android components as a Parcelable. The promotion covers an activity picture, a time
 * window, links, ids, and join and status flags. Each form has its own fixed field order, and the
 * writer and reader of a form must list the fields identically. The string form leaves out the
 * university name, so it comes back empty, while the Parcel form carries it.
 */
package com.ralneria.zz.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class HomePromote implements Parcelable {
    public static final String EXTRA_ACTIVITY_DATA = "activity_data";

    private static final String KEY_ACTIVITY_PIC = "activity_pic";
    private static final String KEY_BEGIN_TIME = "begin_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_ACTIVITY_TYPE = "activity_type";
    private static final String KEY_LINK_URL = "link_url";
    private static final String KEY_URL_TITLE = "url_title";
    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_JOIN_ACTIVITY = "join_activity";
    private static final String KEY_ACTIVITY_HOME = "activity_home";
    private static final String KEY_ACTIVITY_STATUS = "activity_status";
    private static final String KEY_LOAD_URL = "load_url";
    private static final String KEY_MIND_NOTE_ID = "mind_note_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ACTIVITY_NAME = "activity_name";
    private static final String KEY_WARES_ID = "wares_id";
    private String mUniversityName = "";
    private String mActivityName = "";
    /**
     * A field value that contains two consecutive tabs would split into extra tokens and shift
     * every later field of the string form.
     */
    public static final String SEPRATOR = "\t\t";

    private String activityPic;// 活动图标地址
    private long beginTime;// 开始时间
    private long endTime;// 结束时间
    private int activityType;// 活动类型
    private String savePath;// 文件保存的路径
    private int isShow;// 是否已经显示过一次首页推广图片
    private String linkUrl;// 活动链接地址
    private String urlTitle;// 外链显示的标题
    private int activityId;// 活动id
    private int joinActivity;// 是否参加该活动
    private String activityHome;
    private int activityStatus;
    private String loadUrl;
    private long mindNoteId;
    private String title;
    private long waresId;

    /**
     * fromString starts from these values, so if its parsing stops before token 8 the id stays -1,
     * whereas the JSON constructor uses 0 for a missing activity_id.
     */
    public HomePromote() {
        activityId = -1;
        joinActivity = 0;
    }

    /**
     * begin_time and end_time are required: if either is missing, the catch leaves every field at
     * its Java default, with strings null. Optional keys fall back to 0 or an empty string, except
     * load_url, mind_note_id and title, which stay null or 0 when absent.
     */
    public HomePromote(JSONObject jo) {
        try {
            beginTime = jo.getLong(KEY_BEGIN_TIME);
            endTime = jo.getLong(KEY_END_TIME);
            if (jo.has(KEY_ACTIVITY_TYPE)) {
                activityType = jo.getInt(KEY_ACTIVITY_TYPE);
            } else {
                activityType = 0;
            }

            if (jo.has(KEY_ACTIVITY_PIC)) {
                activityPic = jo.getString(KEY_ACTIVITY_PIC);
            } else {
                activityPic = "";
            }

            if (jo.has(KEY_LINK_URL)) {
                linkUrl = jo.getString(KEY_LINK_URL);
            } else {
                linkUrl = "";
            }
            if (jo.has(KEY_URL_TITLE)) {
                urlTitle = jo.getString(KEY_URL_TITLE);
            } else {
                urlTitle = "";
            }

            // savePath and isShow never come from JSON; they start empty and 0 and change only
            // through their setters or the string and Parcel forms.
            savePath = "";
            isShow = 0;
            if (jo.has(KEY_ACTIVITY_ID)) {
                activityId = jo.getInt(KEY_ACTIVITY_ID);
            } else {
                activityId = 0;
            }

            if (jo.has(KEY_JOIN_ACTIVITY)) {
                joinActivity = jo.getInt(KEY_JOIN_ACTIVITY);
            } else {
                joinActivity = 0;
            }

            if (jo.has(KEY_ACTIVITY_HOME)) {
                activityHome = jo.getString(KEY_ACTIVITY_HOME);
            } else {
                activityHome = "";
            }
            if (jo.has(KEY_ACTIVITY_STATUS)) {
                activityStatus = jo.getInt(KEY_ACTIVITY_STATUS);
            } else {
                activityStatus = 0;
            }
            if (jo.has(KEY_LOAD_URL)) {
                loadUrl = jo.getString(KEY_LOAD_URL);
            }
            if (jo.has(KEY_MIND_NOTE_ID)) {
                mindNoteId = jo.getLong(KEY_MIND_NOTE_ID);
            }
            if (jo.has(KEY_TITLE)) {
                title = jo.getString(KEY_TITLE);
            }
            // optString yields an empty string for an absent key instead of throwing, so a missing
            // activity_name does not end parsing.
            mActivityName = jo.optString(KEY_ACTIVITY_NAME);
            if(jo.has(KEY_WARES_ID)){
                waresId = jo.optLong(KEY_WARES_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUniversityName(String s) {
        mUniversityName = s;
    }

    public void setActivityName(String s) {
        mActivityName = s;
    }

    public String getUniversityName() {
        return mUniversityName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    /**
     * Joins 17 fields with SEPRATOR in the exact order fromString reads them; for example, pic
     * a.png, begin 10 and end 20 start the result with a.png, two tabs, 10, two tabs, 20. A null
     * String field is appended as the text null, and mUniversityName is not written.
     */
    public String toString() {

        Object tokens[] = new Object[17];
        tokens[0] = activityPic;
        tokens[1] = beginTime;
        tokens[2] = endTime;
        tokens[3] = activityType;
        tokens[4] = savePath;
        tokens[5] = isShow;
        tokens[6] = linkUrl;
        tokens[7] = urlTitle;
        tokens[8] = activityId;
        tokens[9] = joinActivity;
        tokens[10] = activityHome;
        tokens[11] = activityStatus;
        tokens[12] = loadUrl;
        tokens[13] = mindNoteId;
        tokens[14] = title;
        tokens[15] = mActivityName;
        tokens[16] = waresId;

        String result = TextUtils.join(SEPRATOR, tokens);

        return result;
    }

    /**
     * Splits on SEPRATOR and assigns tokens by position. On a short or malformed string the
     * exception is caught and the fields parsed so far are kept, while the rest keep the no-arg
     * defaults. For example, a string with 8 tokens fills indices 0 to 7, then fails on tokens[8],
     * leaving activityId at -1.
     */
    public static HomePromote fromString(String s) {

        HomePromote ap = new HomePromote();
        try {
            String tokens[] = TextUtils.split(s, SEPRATOR);

            ap.activityPic = tokens[0];
            ap.beginTime = Long.parseLong(tokens[1]);
            ap.endTime = Long.parseLong(tokens[2]);
            ap.activityType = Integer.parseInt(tokens[3]);
            ap.savePath = tokens[4];
            ap.isShow = Integer.parseInt(tokens[5]);
            ap.linkUrl = tokens[6];
            ap.urlTitle = tokens[7];
            ap.activityId = Integer.parseInt(tokens[8]);
            ap.joinActivity = Integer.parseInt(tokens[9]);
            ap.activityHome = tokens[10];
            ap.activityStatus = Integer.parseInt(tokens[11]);
            ap.loadUrl = tokens[12];
            ap.mindNoteId = Long.parseLong(tokens[13]);
            ap.title = tokens[14];
            ap.mActivityName = tokens[15];
            ap.waresId = Long.parseLong(tokens[16]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ap;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public void setActivityPic(String activityPic) {
        this.activityPic = activityPic;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    /**
     * Stored as the int 1 or 0 so that it fits the integer tokens of the string and Parcel forms.
     * Any other value read back from a string counts as false.
     */
    public boolean getIsShow() {
        return isShow == 1;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow == true ? 1 : 0;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getUrlTitle() {
        // Returns an empty string for both a null and an empty title, so callers never see null
        // here.
        return TextUtils.isEmpty(urlTitle) ? "" : urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public String getActivityHome() {
        return activityHome;
    }

    public void setActivityHome(String activityHome) {
        this.activityHome = activityHome;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getJoinActivity() {
        return joinActivity;
    }

    public void setJoinActivity(int joinActivity) {
        this.joinActivity = joinActivity;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getMindNoteId() {
        return mindNoteId;
    }

    /**
     * Returns 0 because the Parcel holds only strings and numbers, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getWaresId() {
        return waresId;
    }

    public void setWaresId(long waresId) {
        this.waresId = waresId;
    }

    /**
     * The write order must match the Parcel constructor read for read; adding a field to one side
     * and not the other shifts every later value. This order differs from the string form, for
     * instance linkUrl before savePath.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityPic);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(activityType);
        dest.writeString(linkUrl);
        dest.writeString(urlTitle);
        dest.writeString(savePath);
        dest.writeInt(isShow);
        dest.writeInt(activityId);
        dest.writeInt(joinActivity);
        dest.writeString(activityHome);
        dest.writeInt(activityStatus);
        dest.writeString(mUniversityName);
        dest.writeString(mActivityName);
        dest.writeLong(waresId);
        dest.writeString(loadUrl);
        dest.writeString(title);
        dest.writeLong(mindNoteId);
    }
    
    /**
     * Reads in exactly the order writeToParcel writes, including mUniversityName, which the string
     * form drops.
     */
    private HomePromote(Parcel in) {
        activityPic = in.readString();
        beginTime = in.readLong();
        endTime = in.readLong();
        activityType = in.readInt();
        linkUrl = in.readString();
        urlTitle = in.readString();
        savePath = in.readString();
        isShow = in.readInt();
        activityId = in.readInt();
        joinActivity = in.readInt();
        activityHome = in.readString();
        activityStatus = in.readInt();
        mUniversityName = in.readString();
        mActivityName = in.readString();
        waresId = in.readLong();
        loadUrl = in.readString();
        title = in.readString();
        mindNoteId = in.readLong();
    }
    
    /**
     * Android calls createFromParcel to rebuild an instance through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<HomePromote> CREATOR = new Parcelable.Creator<HomePromote>() {

        @Override
        public HomePromote[] newArray(int size) {
            return new HomePromote[size];
        }

        @Override
        public HomePromote createFromParcel(Parcel source) {
            return new HomePromote(source);
        }
    };
}
