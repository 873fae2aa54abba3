/*
 * Stores a few fighting-activity flags in one private SharedPreferences file reached through the
 * application context: whether the prize page was entered, whether the result page is being
 * entered for the first time, an activity id and an activity time. Both boolean setters also
 * overwrite the shared activity id, so the stored id is whichever of them ran last. Every write
 * uses commit, which writes synchronously. After clear, each getter falls back to its default:
 * true for first entry, false for the prize page, 1 for the id and 0 for the time.
 */
package com.ralneria.zz.events.fightingactivity.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class EnjoyPrizeStore {
    private final static String SHA_PREF_ENJOY_PRIZE = "sha_pref_enjoy_prize";
    private final static String KEY_FIRST_ENTER_ACTIVITY_RESULT_PAGE = "first_enter_activity_result_page";
    private final static String KEY_ACTIVITY_ID = "activity_id";
    private final static String KEY_ACTIVITY_TIME = "activity_TIME";
    private final static String KEY_ENJOY_PRIZE = "enjoy_prize";

    public static void save(boolean isEnterEnjoyPrizePage, int activityId) {
        SharedPreferences pref = getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ENJOY_PRIZE, isEnterEnjoyPrizePage);
        editor.putInt(KEY_ACTIVITY_ID, activityId);
        editor.commit();

    }
    /**
     * Writes the first-enter-result-page flag, not a separate key of its own, and, like save,
     * replaces the stored activity id.
     */
    public static void saveIsPlayMusic(boolean isFirstEnterActivityResultPage, int activityId) {
        SharedPreferences pref = getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRST_ENTER_ACTIVITY_RESULT_PAGE, isFirstEnterActivityResultPage);
        editor.putInt(KEY_ACTIVITY_ID, activityId);
        editor.commit();

    }

    public static boolean getIsFirstEnterActivityResultPage() {
        return getPref().getBoolean(KEY_FIRST_ENTER_ACTIVITY_RESULT_PAGE, true);
    }
    public static boolean getIsEnterEnjoyPrizePage() {

        return getPref().getBoolean(KEY_ENJOY_PRIZE, false);
    }

    public static int getActivityId() {
        return getPref().getInt(KEY_ACTIVITY_ID, 1);
    }

    public static void saveActivityTime(long time) {
        getPref().edit().putLong(KEY_ACTIVITY_TIME, time).commit();
    }

    public static long getActivityTime() {
        return getPref().getLong(KEY_ACTIVITY_TIME, 0);
    }


    public static void clear() {
        SharedPreferences pref = getPref();
        pref.edit().clear().commit();

    }

    /**
     * Every accessor goes through here, so all keys share the same preferences file, and clear
     * empties all of them together.
     */
    public static SharedPreferences getPref() {
        return ZZApplication.getContext().getSharedPreferences(SHA_PREF_ENJOY_PRIZE, Context.MODE_PRIVATE);
    }
}
