/*
 * Persists a list of integers in a private preferences file as one semicolon-joined string and
 * rebuilds the list on read. save, get and clear each open the file afresh through getPref, so the
 * stored string is the only state they share.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ralneria.zz.ZZApplication;

import java.util.ArrayList;
import java.util.List;

public final class AlarmStore {
	
	private static final String SHA_PREF_ALARM = "sha_pref_alarm";
	private static final String KEY_ALARM_LIST = "alarm_list";
	
	private AlarmStore() {}
	
	public static void save(List<Integer> list) {
		SharedPreferences prefs = getPref();
		Editor edit = prefs.edit();
		// A list [7, 30] is stored as "7;30"; an empty list becomes "".
		edit.putString(KEY_ALARM_LIST, TextUtils.join(";", list));
		edit.apply();
	}
	
	public static List<Integer> get() {
		SharedPreferences prefs = getPref();
		String list = prefs.getString(KEY_ALARM_LIST, null);
		List<Integer> result = new ArrayList<Integer>();
		
		// An unset key (null) or an empty string gives an empty list.
		if(!TextUtils.isEmpty(list)) {
			String[] items = list.split(";");
			for(String item : items) {
				// An entry that does not parse as an int is logged and skipped, so the rest of the
				// list still loads.
				try {
					result.add(Integer.parseInt(item));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	static void clear() {
		SharedPreferences prefs = getPref();
		prefs.edit().clear().apply();
	}
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_ALARM, Context.MODE_PRIVATE);
	}
	
}
