/*
 * Keeps the user token as the only entry of its own private preferences file. save() writes it
 * synchronously with commit(), and get() returns null until a token has been saved.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

/**
 * save user token to sharePreference
 *
 */
public final class UserTokenStore {
	private static final String KEY_USER_TOKEN = "user_token";
	private static final String SHA_PREF_USER_TOKEN = "sha_pref_user_token";

	private UserTokenStore() {
	}

	public static void save(String token) {
		SharedPreferences pref = getPref();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_USER_TOKEN, token);
		editor.commit();
	}
	
	public static String get() {
		return getPref().getString(KEY_USER_TOKEN, null);
	}

	/**
	 * Clears the whole file, which here holds only the token. It is package-private, so only
	 * classes in this package can call it.
	 */
	static void clear() {
		SharedPreferences pref = getPref();
		pref.edit().clear().commit();
	}

	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_USER_TOKEN, Context.MODE_PRIVATE);
	}
}
