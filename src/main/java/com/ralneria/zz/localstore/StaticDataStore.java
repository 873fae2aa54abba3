/*
 * Records a set of has-shown flags, a show count, a draft string and a best plank time in the
 * preferences file "static_data". Flags default to false, numbers to 0 and the draft to an empty
 * string, so an unset key reads as not shown or empty. Every write uses commit, so the value is on
 * disk when the setter returns. LocalStoreManager.clearAll does not touch this file.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralneria.zz.ZZApplication;

public class StaticDataStore {

	private static final String SHA_PREF_STATIC_DATA = "static_data";
	private static final String KEY_HAS_SHOW_CONTRACT = "has_show_contract";
	private static final String KEY_HAS_SHOW_STATISTIC_PAGE = "has_show_statistic_page";
	private static final String KEY_HAS_SHOW_PULL_TOOL = "has_show_pull_tool";
	/**
	 * A separate int key, so the count and the pull-tool flag are stored and reset independently.
	 */
	private static final String KEY_HAS_SHOW_PULL_TOOL_COUNT = "has_show_pull_tool_count";
	/**
	 * The stored key text is "has_show_unclock_tool"; changing it would orphan values already
	 * saved.
	 */
	private static final String KEY_HAS_SHOW_UNLOCK_TOOL = "has_show_unclock_tool";
	private static final String KEY_CURRENT_EDIT = "current_edit";
	private static final String KEY_PLANK_HIGHEST_TIME = "plank_highest_time";

	public static boolean getHasShowContract() {
		SharedPreferences pref = getPref();
		return pref.getBoolean(KEY_HAS_SHOW_CONTRACT, false);
	}

	public static void setHasShowContract(boolean set) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_HAS_SHOW_CONTRACT, set).commit();
	}

	public static boolean getHasShowStatisticPage() {
		SharedPreferences pref = getPref();
		return pref.getBoolean(KEY_HAS_SHOW_STATISTIC_PAGE, false);
	}

	public static void setHasShowStatisticPage(boolean set) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_HAS_SHOW_STATISTIC_PAGE, set).commit();
	}
	
	public static boolean getHasShowPullTool() {
		SharedPreferences pref = getPref();
		return pref.getBoolean(KEY_HAS_SHOW_PULL_TOOL, false);
	}

	public static void setHasShowPullTool(boolean set) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_HAS_SHOW_PULL_TOOL, set).commit();
	}
	
	public static int getHasShowPullToolCount() {
		SharedPreferences pref = getPref();
		return pref.getInt(KEY_HAS_SHOW_PULL_TOOL_COUNT, 0);
	}

	public static void setHasShowPullToolCount(int count) {
		SharedPreferences pref = getPref();
		pref.edit().putInt(KEY_HAS_SHOW_PULL_TOOL_COUNT, count).commit();
	}
	
	public static boolean getHasShowUnlockTool() {
		SharedPreferences pref = getPref();
		return pref.getBoolean(KEY_HAS_SHOW_UNLOCK_TOOL, false);
	}

	public static void setHasShowUnlockTool(boolean set) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_HAS_SHOW_UNLOCK_TOOL, set).commit();
	}
	
	public static String getCurrent_Edit() {
		SharedPreferences pref = getPref();
		// Returns "" rather than null when nothing is saved.
		return pref.getString(KEY_CURRENT_EDIT, "");
	}
	
	public static void setCurrent_Edit(String mind) {
		SharedPreferences pref = getPref();
		pref.edit().putString(KEY_CURRENT_EDIT, mind).commit();
	}
	
	/**
	 * Writes time as given, with no comparison against the stored value; keeping the highest value
	 * is left to the caller, for example via getPlankHighestTime.
	 */
	public static void savePlankHighestTime(int time) {
		SharedPreferences pref = getPref();
		Editor edit = pref.edit();
		edit.putInt(KEY_PLANK_HIGHEST_TIME, time);
		edit.commit();
	}
	
	public static int getPlankHighestTime() {
		SharedPreferences pref = getPref();
		return pref.getInt(KEY_PLANK_HIGHEST_TIME, 0);
	}
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(
				SHA_PREF_STATIC_DATA, Context.MODE_PRIVATE);
	}

	private StaticDataStore() {
	}

}
