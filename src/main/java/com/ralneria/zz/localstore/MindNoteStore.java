/*
 * Stores a last refresh date string and a first-show flag in one preferences file. getPref is
 * public, so other code can read or edit this file directly.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class MindNoteStore {

	private static final String SHA_PREF_MINDNOTE = "sha_pref_mindnote";
	private static final String KEY_LAST_REFRESH_DATE = "last_refresh_date";
	private static final String KEY_FIRST_SHOW = "first_show";
	
	public static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_MINDNOTE, Context.MODE_PRIVATE);
	}
	
	static void clear() {
		SharedPreferences pref = getPref();
		// commit empties the file before the method returns.
		pref.edit().clear().commit();
	}

	public static void saveLastRefreshDate(String time) {
		// apply updates memory at once and writes to disk in the background.
		getPref().edit().putString(KEY_LAST_REFRESH_DATE, time).apply();
	}
	
	public static String getLastRefreshDate() {
		SharedPreferences pref = getPref();
		return pref.getString(KEY_LAST_REFRESH_DATE, null);
	}
	
	public static void saveZZTeamActivityFirstShow(boolean firstShow) {
		getPref().edit().putBoolean(KEY_FIRST_SHOW, firstShow).apply();
	}
	
	/**
	 * Defaults to true until saveZZTeamActivityFirstShow writes a value, so the first read after
	 * install or clear is true.
	 */
	public static boolean getZZTeamActivityFirstShow() {
		return getPref().getBoolean(KEY_FIRST_SHOW, true);
	}
	
}
