/*
 * Keeps only the latest push message string in its own preferences file; each setPushNoti
 * overwrites the previous one. Writes and clear use commit, and getPushNoti returns null when
 * nothing is stored.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class PushNotiStore {

	private static final String SHA_PREF_PUSH_NOTI = "sha_pref_push_noti";
	private static final String KEY_LATEST_PUSH_MSG = "KEY_LATEST_PUSH_MSG";
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_PUSH_NOTI, Context.MODE_PRIVATE);
	}
	
	public static void setPushNoti(String noti) {
		getPref().edit().putString(KEY_LATEST_PUSH_MSG, noti).commit();
	}
	
	public static String getPushNoti() {
		return getPref().getString(KEY_LATEST_PUSH_MSG, null);
	}
	
	public static void clear() {
		getPref().edit().clear().commit();
	}
	
}
