/*
 * Keeps three chat-message booleans (voice, vibrate, first message) in one preferences file. Each
 * is read with a default of true, so an unset key counts as on. Every write and clear uses commit,
 * so the value is on disk when the call returns.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public final class MsgSettingStore {
	
	private static final String KEY_HAS_SET_CHATMSG_VIBRATE = "has_set_chatmsg_vibrate";
	private static final String KEY_HAS_SET_CHATMSG_VOICE = "has_set_chatmsg_voice";
	private static final String SHA_PREF_MSG_SETTING = "sha_pref_msg_setting";
	
	private static final String KEY_IS_FIRST_CHATMSG = "key_is_first_chatmsg";
	
	public static boolean getHasSetChatmsgVoice() {
		SharedPreferences pref = getPref();
		// Reports true until setHasSetChatmsgVoice is called.
		return pref.getBoolean(KEY_HAS_SET_CHATMSG_VOICE, true);
	}
	
	public static void setHasSetChatmsgVoice(boolean set) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_HAS_SET_CHATMSG_VOICE, set).commit();
	}
	
	public static boolean getHasSetChatmsgVibrate() {
		SharedPreferences pref = getPref();
		return pref.getBoolean(KEY_HAS_SET_CHATMSG_VIBRATE, true);
	}
	
	public static void setHasSetChatmsgVibrate(boolean set) {
		SharedPreferences pref = getPref();
		pref.edit().putBoolean(KEY_HAS_SET_CHATMSG_VIBRATE, set).commit();
	}
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_MSG_SETTING, Context.MODE_PRIVATE);
	}
	
	public static void setIsFirstChatMsg(boolean isFirst) {
		getPref().edit().putBoolean(KEY_IS_FIRST_CHATMSG, isFirst).commit();
	}
	
	/**
	 * Stays true until setIsFirstChatMsg(false) is called, and is true again after clear.
	 */
	public static boolean getIsFirstChatMsg() {
		return getPref().getBoolean(KEY_IS_FIRST_CHATMSG, true);
	}
	
	public static void clear() {
		// LocalStoreManager.clearAll does not call this, so these settings survive that reset.
		getPref().edit().clear().commit();
	}
	
}
