/*
 * Holds one fighting activity's time values, title, description, image address and daily text,
 * filled either from a JSON object whose keys are all optional or from a string of fields joined
 * by two tabs. toString and fromString form a pair: toString writes the six fields in a fixed
 * order, and fromString reads them back by position, so the order in both must stay the same.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class ACTActivity {
    protected long mCurTime;
    protected String mActivityTitle;// 活动名
    protected String mActivityDesc;// 活动描述
    protected long mRemainTime;// 距离活动结束剩余日期
    private String mImageUrl;
    private String mTodayDesc;

    private static final String KEY_CUR_TIME = "cur_time";
    private static final String KEY_ACTIVITY_TITLE = "activity_title";
    private static final String KEY_ACTIVITY_DESC = "activity_desc";
    private static final String KEY_REMAIN_TIME = "remain_time";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_TODAY_DESC = "today_desc";
    /**
     * Separator for toString and fromString; TextUtils.split treats it as a regular expression,
     * which here matches two literal tabs. The round trip holds only when no text field itself
     * contains two tabs in a row, since that would shift every later position.
     */
    protected static final String SEPRATOR = "\t\t";


    @Override
    public String toString() {
        // The order here sets the positions fromString reads: 0 current time, 1 title, 2
        // description, 3 remaining time, 4 image address, 5 today text. For example, 10, A, B, 20,
        // u, t is written as 10, A, B, 20, u and t with two tabs between each pair.
        Object[] mem = new Object[]{mCurTime, mActivityTitle, mActivityDesc, mRemainTime, mImageUrl, mTodayDesc};
        return TextUtils.join(SEPRATOR, mem);
    }


    public static ACTActivity fromString(String str) {
        ACTActivity actSignUpActivity = new ACTActivity();
        // A bad number or a missing position throws and is caught. Fields assigned before the
        // failure keep their values and the rest stay at their defaults, so a partly filled object
        // is still returned instead of null; an empty input gives no fields, so the read of
        // position 0 already fails.
        try {
            String[] mem = TextUtils.split(str, SEPRATOR);
            actSignUpActivity.mCurTime = Long.parseLong(mem[0]);
            actSignUpActivity.mActivityTitle = mem[1];
            actSignUpActivity.mActivityDesc = mem[2];
            actSignUpActivity.mRemainTime = Long.parseLong(mem[3]);
            actSignUpActivity.mImageUrl = mem[4];
            actSignUpActivity.mTodayDesc = mem[5];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actSignUpActivity;
    }

    /**
     * constructor of ACTActivity
     */
    public ACTActivity() {

    }

    /**
     * constructor of ACTActivity
     *
     * @param jo 解析JSONObject生成ACTActivity数据对象
     */
    public ACTActivity(JSONObject jo) {
        try {

            // Each key is read only if it is present, so a missing key leaves its field at 0 or
            // null. A present key of the wrong type throws, and the catch then skips every later
            // key.
            if (jo.has(KEY_CUR_TIME)) {
                mCurTime = jo.getLong(KEY_CUR_TIME);
            }
            if (jo.has(KEY_ACTIVITY_TITLE)) {
                mActivityTitle = jo.getString(KEY_ACTIVITY_TITLE);
            }
            if (jo.has(KEY_ACTIVITY_DESC)) {
                mActivityDesc = jo.getString(KEY_ACTIVITY_DESC);
            }
            if (jo.has(KEY_REMAIN_TIME)) {
                mRemainTime = jo.getLong(KEY_REMAIN_TIME);
            }
            if (jo.has(KEY_IMAGE_URL)) {
                mImageUrl = jo.getString(KEY_IMAGE_URL);
            }
            if (jo.has(KEY_TODAY_DESC)) {
                mTodayDesc = jo.getString(KEY_TODAY_DESC);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return the activity's description
     */
    public String getActivityDesc() {
        return mActivityDesc;
    }

    /**
     * @param desc the activity's description. To set values to  ActivityDesc
     */
    public void setActivityDesc(String desc) {
        mActivityDesc = desc;
    }

    /**
     * @return the Activity's title
     */
    public String getActivityTitle() {
        return mActivityTitle;
    }

    /**
     *     To set values to  mActivityTitle
     */
    public void setActivityTitle(String title) {
        mActivityTitle = title;
    }


    public long getCurTime() {

        return mCurTime;
    }

    /**
     * To set values to  mCurTime
     */
    public void setCurTime(long time) {
        mCurTime = time;
    }


    public long getmRemainTime() {
        return mRemainTime;
    }

    public void setmRemainTime(long mRemainTime) {
        this.mRemainTime = mRemainTime;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getTodayDesc() {
        return mTodayDesc;
    }

    public void setTodayDesc(String todayDesc) {
        mTodayDesc = todayDesc;
    }
}
