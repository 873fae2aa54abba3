/*
 * Keeps one cookie string with the time it was written and judges whether it is still fresh. save
 * writes both values in one edit, so isCookieValid compares the cookie with the time of its own
 * save.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ralneria.zz.ZZApplication;

public final class CookieStore {

	private static final String SHA_PREF_COOKIE = "sha_pref_cookie";
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_COOKIE_LATEST_STORE_TIME = "latest_store_time";
	/**
	 * Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000.
	 */
	private static final long DEFAULT_EXPIRE_TIME = 30L * 24 * 3600 * 1000;

	private CookieStore() {
	}

	public static void save(String cookie) {
		SharedPreferences prefs = getPref();
		Editor editor = prefs.edit();
		editor.putString(KEY_COOKIE, cookie);
		editor.putLong(KEY_COOKIE_LATEST_STORE_TIME, System.currentTimeMillis());
		editor.apply();
	}

	public static String get() {
		SharedPreferences prefs = getPref();
		return prefs.getString(KEY_COOKIE, null);
	}

	public static boolean isCookieValid() {
		SharedPreferences prefs = getPref();
		long latestTime = prefs.getLong(KEY_COOKIE_LATEST_STORE_TIME, 0L);
		String cookie = get();
		// Valid only when a non-empty cookie exists and less than the window has passed since the
		// save. With no saved time the default 0 makes the elapsed time the whole epoch, so the
		// check fails.
		return !TextUtils.isEmpty(cookie)
				&& System.currentTimeMillis() - latestTime < DEFAULT_EXPIRE_TIME;
	}

	static void clear() {
		SharedPreferences prefs = getPref();
		prefs.edit().clear().apply();
	}

	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_COOKIE, Context.MODE_PRIVATE);
	}

}
