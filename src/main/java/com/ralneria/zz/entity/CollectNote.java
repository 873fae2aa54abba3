/*
 * Parses one collected note, a check-in entry with its text, optional pictures and counters,
 * together with the nested HotHabit and ZZUser objects. Most keys are required and read with
 * getters that throw. Article id, article type, the three picture sizes and seed type are
 * optional. A JSONException is only printed, so the object can come back partly filled.
 */
package com.ralneria.zz.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectNote {
    
    private static final String KEY_ADD_TIME ="add_time";
    private static final String KEY_ARTICLE_ID = "article_id";
    private static final String KEY_ARTICLE_TYPE = "article_type";
    private static final String KEY_CHECK_IN_ID = "check_in_id";
    private static final String KEY_CHECK_IN_TIMES = "check_in_times";
    private static final String KEY_HABIT_ID = "habit_id";
    private static final String KEY_ID = "id";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_MIND_PIC_BIG = "mind_pic_big";
    private static final String KEY_MIND_PIC_CROP = "mind_pic_crop";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
    private static final String KEY_PROP_COUNT = "prop_count";
    private static final String KEY_SEED_TYPE = "seed_type";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_HABIT ="habit";
    private static final String KEY_USER="user";
    private static final String KEY_COMMENT_COUNT = "comment_count";
    
    private long addTime;
    private int articleId;
    private int articleType;
    private long checkInId;
    private int checkInTimes;
    /**
     * Kept as text, unlike the other ids, because it is read with getString.
     */
    private String habitId;
    private long id;
    private String mindNote;
    private String mindPicBig;
    private String mindPicCrop;
    private String mindPicSmall;
    private int propCount;
    private int seedType;
    private long userId;
    private HotHabit habit;
    private ZZUser user;
    
    /**
     * Keys are read in a fixed order, and the first missing required key stops parsing. For
     * example, if prop_count is absent, addTime through seedType are kept, but userId is 0 and
     * habit and user are null.
     */
    public CollectNote(JSONObject jo) {
        try {
            // Required and read first; without add_time nothing else is read and every field stays
            // at its default.
            addTime = jo.getLong(KEY_ADD_TIME);
            // Optional ints stay 0 when their key is absent.
            if (jo.has(KEY_ARTICLE_ID)) {
                articleId = jo.getInt(KEY_ARTICLE_ID);
            }
            if (jo.has(KEY_ARTICLE_TYPE)) {
                articleType = jo.getInt(KEY_ARTICLE_TYPE);
            }
            checkInId = jo.getLong(KEY_CHECK_IN_ID);
            checkInTimes = jo.getInt(KEY_CHECK_IN_TIMES);
            habitId = jo.getString(KEY_HABIT_ID);
            id = jo.getLong(KEY_ID);
            mindNote = jo.getString(KEY_MIND_NOTE);
            // Picture URLs stay null when their key is absent.
            if (jo.has(KEY_MIND_PIC_BIG)) {
                mindPicBig = jo.getString(KEY_MIND_PIC_BIG);
            }
            if (jo.has(KEY_MIND_PIC_CROP)) {
                mindPicCrop = jo.getString(KEY_MIND_PIC_CROP);
            }
            if (jo.has(KEY_MIND_PIC_SMALL)) {
                mindPicSmall = jo.getString(KEY_MIND_PIC_SMALL);
            }
            if (jo.has(KEY_SEED_TYPE)) {
                seedType = jo.getInt(KEY_SEED_TYPE);
            }
            // prop_count is required, even though the optional keys read just before it are not.
            propCount = jo.getInt(KEY_PROP_COUNT);
            userId = jo.getLong(KEY_USER_ID);
            // The nested objects are built last, so they exist only when every earlier required
            // key parsed. A missing or non-object habit value also leaves user null.
            habit = new HotHabit(jo.getJSONObject(KEY_HABIT));
            user = new ZZUser(jo.getJSONObject(KEY_USER));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getAddTime() {
        return addTime;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getArticleType() {
        return articleType;
    }

    public long getCheckInId() {
        return checkInId;
    }

    public int getCheckInTimes() {
        return checkInTimes;
    }

    public String getHabitId() {
        return habitId;
    }

    public long getId() {
        return id;
    }

    public String getMindNote() {
        return mindNote;
    }

    public String getMindPicBig() {
        return mindPicBig;
    }

    public String getMindPicCrop() {
        return mindPicCrop;
    }

    public String getMindPicSmall() {
        return mindPicSmall;
    }

    public int getPropCount() {
        return propCount;
    }

    public int getSeedType() {
        return seedType;
    }

    public long getUserId() {
        return userId;
    }

    public HotHabit getHabit() {
        return habit;
    }

    public ZZUser getUser() {
        return user;
    }

}
