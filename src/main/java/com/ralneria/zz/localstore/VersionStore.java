/*
 * Keeps an ignored version name and a version code in their own private preferences file. The
 * getters return null and 0 respectively when nothing has been saved.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

/**
 * save version info to sharePreference
 *
 */
public class VersionStore {
	private static final String KEY_VERSION_NAME_IGNORED = "version_name_ignored";
	private static final String SHA_PREF_VERSION = "sha_pref_version";
	private static final String KEY_VERSION_CODE = "version_code";

	private VersionStore() {
	}

	public static void saveVersionNameIgnored(String vName) {
		SharedPreferences pref = getPref();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_VERSION_NAME_IGNORED, vName);
		editor.commit();
	}

	public static void saveVersionCode(int vCode) {
		SharedPreferences pref = getPref();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_VERSION_CODE, vCode);
		// apply() updates the in-memory value at once and writes to disk in the background,
		// whereas saveVersionNameIgnored uses the blocking commit().
		editor.apply();
	}

	public static String getVersionNameIgnored() {
		return getPref().getString(KEY_VERSION_NAME_IGNORED, null);
	}
	
	public static int getVersionCode() {
		// 0 is also what a never-saved code reads as, so callers cannot tell it apart from a
		// stored 0.
		return getPref().getInt(KEY_VERSION_CODE, 0);
	}

	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_VERSION, Context.MODE_PRIVATE);
	}
}
