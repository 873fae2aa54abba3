/*
 * Holds one-shot flags, a once-per-day marker and a cached promotion JSON string in one
 * preferences file. Each flag method reads its key with a default of true and, on that first true,
 * writes false, so it answers true once until the file is wiped. hasSaveToday shares its stored
 * date with getLastSaveTime and setLastSaveTime and updates it as a side effect. Writes use
 * commit, so they are on disk before the method returns.
 */
package com.ralneria.zz.localstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FirstConfStore {

	private static final String SHA_PREF_FIRST_CONF = "sha_pref_first_conf";
	private static final String KEY_TO_WEEKLY_REPORT = "key_to_week_report";
	private static final String KEY_CHECKIN = "key_checkin";
	private static final String KEY_FASTCHECKIN = "key_fastcheckin";
	private static final String KEY_TO_CMTY = "key_to_cmty";
	private static final String KEY_CLICK_HABIT = "key_click_habit";
	private static final String LAST_CONF_TIME = "last_conf_time";
	private static final String KEY_PROMOTE_JSON = "key_promote_json";

	private FirstConfStore() {
	}

	/**
	 * Synchronized on the class, as is setPromoteJson, so these two calls do not interleave with
	 * each other.
	 */
	public static synchronized String getPromoteJson() {
		SharedPreferences pref = getPref();
		return pref.getString(KEY_PROMOTE_JSON, null);
	}

	public static synchronized void setPromoteJson(String json) {
		SharedPreferences pref = getPref();
		pref.edit().putString(KEY_PROMOTE_JSON, json).commit();
	}

	public static boolean checkin() {
		SharedPreferences pref = getPref();
		// First call: the key is unset, the default is true, so false is written and true is
		// returned; every later call reads false and writes nothing.
		boolean result = pref.getBoolean(KEY_CHECKIN, true);
		if (result) {
			pref.edit().putBoolean(KEY_CHECKIN, false).commit();
		}
		return result;
	}

	public static boolean fastCheckin() {
		SharedPreferences pref = getPref();
		boolean result = pref.getBoolean(KEY_FASTCHECKIN, true);
		if (result) {
			pref.edit().putBoolean(KEY_FASTCHECKIN, false).commit();
		}
		return result;
	}

	public static boolean toCmty() {
		SharedPreferences pref = getPref();
		boolean result = pref.getBoolean(KEY_TO_CMTY, true);
		if (result) {
			pref.edit().putBoolean(KEY_TO_CMTY, false).commit();
		}
		return result;
	}

	public static boolean clickHabit() {
		SharedPreferences pref = getPref();
		boolean result = pref.getBoolean(KEY_CLICK_HABIT, true);
		if (result) {
			pref.edit().putBoolean(KEY_CLICK_HABIT, false).commit();
		}
		return result;
	}

	public static boolean toWeeklyReport() {
		SharedPreferences pref = getPref();
		boolean result = pref.getBoolean(KEY_TO_WEEKLY_REPORT, true);
		if (result) {
			pref.edit().putBoolean(KEY_TO_WEEKLY_REPORT, false).commit();
		}
		return result;
	}

	public static String getLastSaveTime() {
		SharedPreferences pref = getPref();
		return pref.getString(LAST_CONF_TIME, null);
	}

	public static void setLastSaveTime(String date) {
		SharedPreferences pref = getPref();
		pref.edit().putString(LAST_CONF_TIME, date).commit();
	}

	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(
				SHA_PREF_FIRST_CONF, Context.MODE_PRIVATE);
	}

	/**
	 * If no date is stored, or the stored text differs from today's yyyy-MM-dd text, today's text
	 * is written and false is returned. So only the first call of each local day sees false, and
	 * later calls that day see true.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean hasSaveToday() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String savedDate = FirstConfStore.getLastSaveTime();
		String nowDate = df.format(new Date());

		boolean result = true;

		if (savedDate == null || !nowDate.equals(savedDate)) {
			result = false;
			FirstConfStore.setLastSaveTime(nowDate);
		}

		return result;
	}

	/**
	 * 如果当前是周一，返回true
	 */
	public static boolean isMonday() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd EEE");
		String dateTime = df.format(new Date());
		String weekday = dateTime.split(" ")[1];

		boolean result = false;
		// The day comes from Calendar in the default time zone; only Monday gives true.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			 result = true;
		}

		return result;
	}

}
