/*
 * Holds the signed-in user's data in one preferences file: two profile strings, account and
 * password, login channel, user id, a first-login flag and a database-cleared flag. Each getter
 * returns a fixed default when its key is unset. clear removes only part of this data, so some
 * keys persist after LocalStoreManager.clearAll.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralneria.zz.ZZApplication;

public final class MyInfoStore {
	
	private static final String SHA_PREF_MYINFO = "sha_pref_myinfo";
	private static final String KEY_ME = "me";
	private static final String KEY_ME_JSON = "mejson";
	private static final String KEY_ME_ACCOUNT = "me_account";
	private static final String KEY_ME_PASSWORD = "me_password";
	private static final String KEY_FIRST_LOGIN = "key_first_login";
	private static final String KEY_LOGIN_CHANNEL = "key_login_channel";
	private static final String KEY_HAS_CLEAR_DB_DATA = "key_has_clear_db_data";
	private static final String KEY_ME_ID = "key_me_id";
	
	private MyInfoStore() {}
	
	/**
	 * Stored under "me"; saveMeJson uses a separate key, so the two strings are independent.
	 */
	public static void saveMe(String myinfoJson) {
		SharedPreferences prefs = getPref();
		Editor edit = prefs.edit();
		edit.putString(KEY_ME, myinfoJson);
		edit.apply();
	}
	
	public static void saveMeJson(String myinfojson) {
		SharedPreferences prefs = getPref();
		Editor edit = prefs.edit();
		edit.putString(KEY_ME_JSON, myinfojson);
		edit.apply();
	}
	
	/**
	 * Both values go in one edit, so they are written together.
	 */
	public static void saveAccountAndPassword(String account, String password) {
		SharedPreferences prefs = getPref();
		Editor edit = prefs.edit();
		edit.putString(KEY_ME_ACCOUNT, account);
		edit.putString(KEY_ME_PASSWORD, password);
		edit.apply();
	}
	
	public static void saveClearDbData(boolean hasClearDbData) {
		SharedPreferences prefs = getPref();
		Editor edit = prefs.edit();
		// putBoolean returns the editor, so apply can be chained.
		edit.putBoolean(KEY_HAS_CLEAR_DB_DATA, hasClearDbData).apply();
	}
	
	public static boolean isClearDbData() {
		SharedPreferences prefs = getPref();
		return prefs.getBoolean(KEY_HAS_CLEAR_DB_DATA, false);
	}
	
	public static void saveLoginChannel(int channel) {
		SharedPreferences prefs = getPref();
		Editor edit = prefs.edit();
		edit.putInt(KEY_LOGIN_CHANNEL, channel).apply();
	}
	
	public static int getLoginChannel() {
		SharedPreferences prefs = getPref();
		// -1 means no channel has been saved, or clear has removed it.
		return prefs.getInt(KEY_LOGIN_CHANNEL, -1);
	}
	
	public static String getAccount() {
		SharedPreferences prefs = getPref();
		return prefs.getString(KEY_ME_ACCOUNT, null);
	}
	
	public static String getPassword() {
		SharedPreferences prefs = getPref();
		return prefs.getString(KEY_ME_PASSWORD, null);
	}
	
	public static String getMe() {
		SharedPreferences prefs = getPref();
		return prefs.getString(KEY_ME, null);
	}
	
	public static String getMeJson() {
		SharedPreferences prefs = getPref();
		return prefs.getString(KEY_ME_JSON, null);
	}
	
	public static long getMeId() {
		SharedPreferences pref = getPref();
		// Returns 0 when no id has been saved.
		return pref.getLong(KEY_ME_ID, 0L);
	}
	
	/**
	 * Uses commit, unlike the apply in most setters here, so the id is on disk before returning.
	 */
	public static void saveMeId(long id) {
		SharedPreferences pref = getPref();
		pref.edit().putLong(KEY_ME_ID, id).commit();
	}
	
	public static void saveRegisterInfo(boolean isFirst) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_FIRST_LOGIN, isFirst).commit();

	}
	
	public static boolean getRegisterInfo() {
		SharedPreferences pref = getPref();
		// Defaults to true, so a fresh install or wiped file reports a first login.
		return pref.getBoolean(KEY_FIRST_LOGIN, true);
	}
	
	/**
	 * Removes only the two profile strings and the login channel; account, password, id,
	 * first-login and database-cleared values stay. Each removal is its own apply.
	 */
	static void clear() {
		SharedPreferences prefs = getPref();
		prefs.edit().remove(KEY_ME).apply();
		prefs.edit().remove(KEY_ME_JSON).apply();
		prefs.edit().remove(KEY_LOGIN_CHANNEL).apply();
	}
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_MYINFO, Context.MODE_PRIVATE);
	}
	
}
