/*
 * Static helpers that persist a sync flag, a record note and a source type in one private
 * SharedPreferences file. Each save uses apply, which updates memory at once and writes to disk in
 * the background, so a following get sees the new value. When nothing was saved, reads return
 * false, an empty string and -1.
 */
package com.ralneria.zz.events.readactivity.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class ReadStore {
    private static final String SHA_PREF_READ = "sha_pref_read";
    private static final String KEY_RECORD_NOTE = "key_record_note";

    private static final String KEY_SOURCE_TYPE = "key_source_type";



    private static final String KEY_HAS_SYNC = "has_sync";


    public static void saveSyncHabit(boolean hasSync) {
        getPref().edit().putBoolean(KEY_HAS_SYNC, hasSync).apply();
    }

    public static boolean getSyncHabit() {
        return getPref().getBoolean(KEY_HAS_SYNC, false);
    }

    public static void saveRecordNote(String recordNote) {
        getPref().edit().putString(KEY_RECORD_NOTE, recordNote).apply();
    }

    public static String getRecordNote() {
        return getPref().getString(KEY_RECORD_NOTE, "");
    }

    public static void saveSourceType(int sourceType) {
        getPref().edit().putInt(KEY_SOURCE_TYPE, sourceType).apply();
    }

    public static int getSourceType() {
        return getPref().getInt(KEY_SOURCE_TYPE, -1);
    }


    /**
     * Looks up the file on every call through the application context, so ZZApplication.getContext
     * must be ready before any method here runs.
     */
    private static SharedPreferences getPref() {
        return ZZApplication.getContext().getSharedPreferences(SHA_PREF_READ, Context.MODE_PRIVATE);
    }
}
