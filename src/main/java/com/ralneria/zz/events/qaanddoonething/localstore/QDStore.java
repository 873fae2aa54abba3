/*
 * Keeps two one-time flags for this feature in a private shared-preferences file opened through
 * the application context. Each getter returns true until its matching save method stores false,
 * so a fresh install counts as both a first ask and a first launch.
 */
package com.ralneria.zz.events.qaanddoonething.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class QDStore{
	private static final String SHA_PREF_QD = "sha_pref_qd";
	
	private static final String KEY_FIRST_ASK = "key_first_ask";
	private static final String KEY_FIRST_LAUNCH_ONT_THING = "key_first_launch_ont_thing";
	
	public static void saveIfFirstAsk(boolean ifFirstAsk) {
		SharedPreferences pref = getPref();
		// apply writes to disk in the background, but the getters see the new value at once.
		pref.edit().putBoolean(KEY_FIRST_ASK, ifFirstAsk).apply();
	}

	public static boolean getIfFirstAsk() {
		return getPref().getBoolean(KEY_FIRST_ASK, true);
	}
	
	public static void saveIfFirstLaunchOneThing(boolean ifFirstLaunchOneThing) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_FIRST_LAUNCH_ONT_THING, ifFirstLaunchOneThing).apply();
	}

	public static boolean getIfFirstLaunchOneThing() {
		return getPref().getBoolean(KEY_FIRST_LAUNCH_ONT_THING, true);
	}
	
	
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_QD, Context.MODE_PRIVATE);
	}
	
}
