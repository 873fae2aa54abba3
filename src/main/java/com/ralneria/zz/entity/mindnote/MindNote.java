/*
 * Holds one note record and converts it between three forms: a server JSON object read by the JSON
 * constructor, a delimited string written by toString and read back by fromString, and separate
 * values passed to toMindNote. Only eleven fields (id, check-in id, user id, habit id, note, three
 * picture strings, add time, prop count, comment count) survive the string form; url, title,
 * source, pact and the other fields exist only on objects built from JSON or set through setters.
 * The counters are changed in place by the plus and minus methods, and several setters replace
 * single fields afterwards.
 */
package com.ralneria.zz.entity.mindnote;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Utilities of Habit MindNote
 *
 */
public class MindNote implements Serializable {

    private long mId;
    private long mCheckInId;
    private long mUserId;
    private long mHabitId;
    private String mNote;
    private String mPicSmall;
    private String mPicBig;
    private String mPicCrop;
    private long mAddTime;
    private int mPropCount;
    private int mCommentCount;
    private String mUrl;
    private String mURLTitle;
    private int mUniversityId;
    private int mActivityId;
    private String mTitle;
    private int mShareCount;
    private int mSeedType;
    private String mLoadUrl;
    private int mArticleType;
    private long mArticleId;
    private boolean mShowGuide = false;
    //check in times
    private int mCheckInTimes;
    private String mProvinceName;
    private String sourceName;
    private int sourceType;
    private int sourceId;
    private String bookTitle;
    private String serviceName;
    private int mCheckStatus;
    private int mPactId;
    /**
     * Values written by toString must not contain this sequence, because fromString splits on
     * every occurrence and then reads the parts by fixed index, so an extra separator inside the
     * note text would shift every later field.
     */
    public static final String SEPRATOR = "#,#";
    /**
     * Key names looked up by the JSON constructor; a key spelled differently in the server object
     * is treated as absent.
     */
    private static final String KEY_MIND_NOTE_ID = "id";
    private static final String KEY_CHECK_IN_ID = "check_in_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_HABIT_ID = "habit_id";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_PIC_SMALL = "mind_pic_small";
    private static final String KEY_PIC_BIG = "mind_pic_big";
    private static final String KEY_PIC_CROP = "mind_pic_crop";
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_PROP_COUNT = "prop_count";
    private static final String KEY_COMMENT_COUNT = "comment_count";
    private static final String KEY_URL = "url";
    private static final String KEY_URL_TITLE = "url_title";
    private static final String KEY_UNIVERSITY_ID = "university_id";
    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LOAD_URL = "load_url";
    private static final String KEY_ARTICLE_ID = "article_id";
    private static final String KEY_ARTICLE_TYPE = "article_type";
    private static final String KEY_SHARE_COUNT = "share_count";
    private static final String KEY_SEED_TYPE = "seed_type";
    private static final String KEY_CHECK_IN_TIMES = "check_in_times";
    private static final String KEY_PROVINCE_NAME = "province_name";
    private static final String KEY_SOURCE_NAME = "source_name";
    private static final String KEY_SOURCE_TYPE = "source_type";
    private static final String KEY_SOURCE_ID = "source_id";
    private static final String KEY_BOOK_TITLE = "book_title";
    private static final String KEY_SERVICE_NAME = "service_name";
    private static final String KEY_PACT_ID = "pact_id";
    private static final String KEY_PACT_CHECK_STATUS = "check_status";
    public static int TYPE_ZERO = 0;
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;

    public void setmUrl(String url) {
        this.mUrl = url;
    }


    /**
     * Leaves every field at its Java default; toMindNote and fromString start from this and assign
     * fields directly.
     */
    public MindNote() {

    }

    /**
     * Reads keys in the order written below; the getLong and getInt calls on keys without a has
     * check throw when the key is missing or not numeric, and the catch only prints the trace, so
     * the object keeps whatever was assigned before the failure. For example, with comment_count
     * missing, add_time and the article and check-in fields are set, but id, user id, prop count
     * and everything after stay at defaults.
     */
    public MindNote(JSONObject noteObject) {

        try {
            // add_time is required and read first; if it fails, no field is filled at all.
            mAddTime = noteObject.getLong(KEY_ADD_TIME);
            if (noteObject.has(KEY_ARTICLE_ID)) {
                mArticleId = noteObject.getLong(KEY_ARTICLE_ID);
            }
            if(noteObject.has(KEY_ARTICLE_TYPE)) {
                mArticleType = noteObject.getInt(KEY_ARTICLE_TYPE);
            }
            if (noteObject.has(KEY_CHECK_IN_ID)) {
                mCheckInId = noteObject.getLong(KEY_CHECK_IN_ID);
            }
            mCommentCount = noteObject.getInt(KEY_COMMENT_COUNT);
            if (noteObject.has(KEY_HABIT_ID)) {
                mHabitId = noteObject.getLong(KEY_HABIT_ID);
            }
            mId = noteObject.getLong(KEY_MIND_NOTE_ID);
            if (noteObject.has(KEY_LOAD_URL)) {
                mLoadUrl = noteObject.getString(KEY_LOAD_URL);
            }
            if(noteObject.has(KEY_MIND_NOTE)) {
                mNote = noteObject.getString(KEY_MIND_NOTE);
            }
            if(noteObject.has(KEY_PIC_BIG)) {
                mPicBig = noteObject.getString(KEY_PIC_BIG);
            }
            if(noteObject.has(KEY_PIC_CROP)) {
                mPicCrop = noteObject.getString(KEY_PIC_CROP);
            }
            if(noteObject.has(KEY_PIC_SMALL)) {
                mPicSmall = noteObject.getString(KEY_PIC_SMALL);
            }
            mPropCount = noteObject.getInt(KEY_PROP_COUNT);
            if(noteObject.has(KEY_SEED_TYPE)) {
                mSeedType = noteObject.getInt(KEY_SEED_TYPE);
            }
            if(noteObject.has(KEY_SHARE_COUNT)) {
                mShareCount = noteObject.getInt(KEY_SHARE_COUNT);
            }
            if(noteObject.has(KEY_TITLE)) {
                mTitle = noteObject.getString(KEY_TITLE);
            }
            mUserId = noteObject.getLong(KEY_USER_ID);
            if(noteObject.has(KEY_URL)) {
                mUrl = noteObject.getString(KEY_URL);
            }
            if(noteObject.has(KEY_URL_TITLE)) {
                mURLTitle = noteObject.getString(KEY_URL_TITLE);
            }
            if(noteObject.has(KEY_ACTIVITY_ID)) {
                mActivityId = noteObject.getInt(KEY_ACTIVITY_ID);
            }
            if(noteObject.has(KEY_UNIVERSITY_ID)) {
                mUniversityId = noteObject.getInt(KEY_UNIVERSITY_ID);
            }
            // optInt and optString never throw and give 0 or an empty string for a missing key, so
            // these string fields are non-null whenever this point is reached, unlike mTitle or
            // mUrl, which stay null when their key is absent.
            mCheckInTimes = noteObject.optInt(KEY_CHECK_IN_TIMES);
            mProvinceName = noteObject.optString(KEY_PROVINCE_NAME);
            sourceName = noteObject.optString(KEY_SOURCE_NAME);
            sourceType = noteObject.optInt(KEY_SOURCE_TYPE);
            sourceId = noteObject.optInt(KEY_SOURCE_ID);
            bookTitle = noteObject.optString(KEY_BOOK_TITLE);
            serviceName = noteObject.optString(KEY_SERVICE_NAME);
            mCheckStatus = noteObject.optInt(KEY_PACT_CHECK_STATUS);
            mPactId = noteObject.optInt(KEY_PACT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the eleven string-form fields in the same order fromString reads them, with mPicCrop
     * last; a null string field is appended as the text null. For example id 5, check-in 7, user
     * 9, habit 3 and a null note start the result as 5#,#7#,#9#,#3#,#null.
     */
    @Override
    public String toString() {
        Object[] objs = {mId, mCheckInId, mUserId, mHabitId, mNote,
                mPicSmall, mPicBig, mAddTime, mPropCount, mCommentCount, mPicCrop};
        return TextUtils.join(SEPRATOR, objs);
    }


    /**
     * Builds the same eleven-field subset that fromString restores, so a note made here and passed
     * through toString and fromString comes back with equal values for those fields.
     */
    public static MindNote toMindNote(long id, long checkInId, long userId, long habitId,
                                      String note, String picSmall, String picBig,
                                      long addTime, int propCount, int commentCount, String picCrop) {

        MindNote mindNote = new MindNote();
        try {
            mindNote.mId = id;
            mindNote.mCheckInId = checkInId;
            mindNote.mUserId = userId;
            mindNote.mHabitId = habitId;
            // Each string argument goes through isEmpty, so an empty value or one ending in null
            // is stored as null rather than as text.
            mindNote.mNote = (isEmpty(note)) ? null : note;
            mindNote.mPicSmall = isEmpty(picSmall) ? null : picSmall;
            mindNote.mPicBig = isEmpty(picBig) ? null : picBig;
            mindNote.mAddTime = addTime;
            mindNote.mPropCount = propCount;
            mindNote.mCommentCount = commentCount;
            mindNote.mPicCrop = isEmpty(picCrop) ? null : picCrop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mindNote;
    }

    /**
     * Always returns a MindNote, never null; a missing, short or badly formatted string leaves the
     * fields after the failing part at their defaults, since the exception is caught and only
     * printed.
     */
    public static MindNote fromString(String noteString) {

        MindNote mindNote = new MindNote();

        try {

            // Parts are read by position 0 to 10, matching the order toString writes them.
            String[] parts = TextUtils.split(noteString, SEPRATOR);

            mindNote.mId = Long.parseLong(parts[0]);
            mindNote.mCheckInId = Long.parseLong(parts[1]);
            mindNote.mUserId = Long.parseLong(parts[2]);
            mindNote.mHabitId = Long.parseLong(parts[3]);
            // Undoes the null-to-text conversion of toString: a part reading null is turned back
            // into a null field.
            mindNote.mNote = (isEmpty(parts[4])) ? null : parts[4];
            mindNote.mPicSmall = isEmpty(parts[5]) ? null : parts[5];
            mindNote.mPicBig = isEmpty(parts[6]) ? null : parts[6];
            mindNote.mAddTime = Long.parseLong(parts[7]);
            mindNote.mPropCount = Integer.parseInt(parts[8]);
            mindNote.mCommentCount = Integer.parseInt(parts[9]);
            // A string with fewer than eleven parts throws on its first missing index, so a
            // ten-part string fills every field except mPicCrop.
            mindNote.mPicCrop = isEmpty(parts[10]) ? null : parts[10];

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mindNote;
    }

    /**
     * True for null, an empty string, or any string ending in null; so besides the literal null
     * written by toString, a note such as "is null" is also treated as empty.
     */
    private static boolean isEmpty(String value) {
        return (TextUtils.isEmpty(value) || value.endsWith("null"));
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getCheckInId() {
        return mCheckInId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getHabitId() {
        return mHabitId;
    }

    public String getNote() {
        return mNote;
    }

    public String getPicSmall() {
        return mPicSmall;
    }

    public String getPicBig() {
        return mPicBig;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public int getPropCount() {
        return mPropCount;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getURLTitle() {
        return mURLTitle;
    }

    /**
     * Changes only the local count; nothing here checks an upper bound or reports the change
     * elsewhere.
     */
    public void propCountPlus() {
        mPropCount++;
    }

    /**
     * No lower bound is applied, so calling this more often than propCountPlus takes the count
     * below zero.
     */
    public void propCountMinus() {
        mPropCount--;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void commentCountPlus() {
        mCommentCount++;
    }

    public void commentCountMinus() {
        mCommentCount--;
    }

    public String getPicCrop() {
        return mPicCrop;
    }

    public void setPicCrop(String picCrop) {
        this.mPicCrop = picCrop;
    }

    public int getUniversityId() {
        return mUniversityId;
    }

    public void setUniversityId( int universityId ) {
        this.mUniversityId = universityId;
    }

    public int getActivityId() {
        return mActivityId;
    }

    public void setActivityId( int activityId ) {
        this.mActivityId = activityId;
    }

    public long getArticleId() {
        return mArticleId;
    }

    public int getArticleType() {
        return mArticleType;
    }

    public String getLoadUrl() {
        return mLoadUrl;
    }

    public int getSeedType() {
        return mSeedType;
    }

    public int getShareCount() {
        return mShareCount;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * mShowGuide is never read from JSON or from the string form; it changes only through
     * setShowGuide and starts as false.
     */
    public boolean isShowGuide() {
        return mShowGuide;
    }

    public void setShowGuide(boolean showGuide) {
        mShowGuide = showGuide;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getCheckInTimes() {
        return mCheckInTimes;
    }

    public int getCheckStatus() {
        return mCheckStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.mCheckStatus = checkStatus;
    }

    public int getPactId() {
        return mPactId;
    }

    public void setPactId(int pactId) {
        this.mPactId = pactId;
    }
}
