/*
 * Holds one unsent comment string in its own preferences file; null means nothing is saved.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public final class TempDataSaveStore {
	
	private static final String KEY_DATA_COMMENT_NOSEND = "data_comment_nosend";
	/**
	 * Despite the constant's name, this file is "sha_pref_data_save", not the file MsgSettingStore
	 * uses, so the two never share keys.
	 */
	private static final String SHA_PREF_MSG_SETTING = "sha_pref_data_save";
	
	public static String getDataCommentNoSend() {
		return getPref().getString(KEY_DATA_COMMENT_NOSEND, null);
	}
	
	public static void setDataCommentNoSend(String data) {
		getPref().edit().putString(KEY_DATA_COMMENT_NOSEND, data).commit();
	}
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_MSG_SETTING, Context.MODE_PRIVATE);
	}
	
	public static void clear() {
		getPref().edit().clear().commit();
	}
	
}
