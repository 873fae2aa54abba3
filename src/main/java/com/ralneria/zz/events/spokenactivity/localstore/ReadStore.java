/*
 * Keeps three values, a sync flag, a recorded note and a source type, in one private
 * SharedPreferences file reached through the application context, so they outlive the page and the
 * process. Each save uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.ralneria.zz.events.spokenactivity.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class ReadStore {
    private static final String SHA_PREF_READ = "sha_pref_read";
    private static final String KEY_RECORD_NOTE = "key_record_note";
    private static final String KEY_HAS_SYNC = "has_sync";
    private static final String KEY_SOURCE_TYPE = "key_source_type";

    public static void saveSyncHabit(boolean isSync) {
        getPref().edit().putBoolean(KEY_HAS_SYNC, isSync).apply();
    }

    public static boolean getSyncHabit() {
        return getPref().getBoolean(KEY_HAS_SYNC, false);
    }

    public static void saveRecordNote(String note) {
        getPref().edit().putString(KEY_RECORD_NOTE, note).apply();
    }

    /**
     * Never-saved values read back as an empty note, source type -1 and sync flag false.
     */
    public static String getRecordNote() {
        return getPref().getString(KEY_RECORD_NOTE, "");
    }

    public static void saveSourceType(int sourceType) {
        getPref().edit().putInt(KEY_SOURCE_TYPE, sourceType).apply();
    }

    public static int getSourceType() {
        return getPref().getInt(KEY_SOURCE_TYPE, -1);
    }

    private static SharedPreferences getPref() {
        return ZZApplication.getContext().getSharedPreferences(
                SHA_PREF_READ, Context.MODE_PRIVATE);
    }
}
