/*
 * Saves a list of MyHabit objects as their toString text, one entry per index plus a count, and
 * rebuilds them with MyHabit.fromString. save wipes the file first, so entries from a longer
 * earlier list cannot remain.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.MyHabit;

import java.util.ArrayList;
import java.util.List;

public final class MyHabitStore {
	
	private static final String SHA_PREF_MYHABIT = "sha_pref_myhabit";
	private static final String KEY_COUNT = "count";
	
	private MyHabitStore() {}
	
	public static void save(List<MyHabit> list) {
		clear();
		SharedPreferences prefs = getPref();
		// A null list is saved as count 0.
		int count = list == null ? 0 : list.size();
		Editor edit = prefs.edit();
		edit.putInt(KEY_COUNT, count);
		for(int i = 0; i < count; ++i) {
			// Keys are the index as text: a list of three uses "0", "1" and "2".
			edit.putString(i + "", list.get(i).toString());
		}
		edit.commit();
	}
	
	public static List<MyHabit> get() {
		SharedPreferences prefs = getPref();
		int count = prefs.getInt(KEY_COUNT, 0);
		List<MyHabit> result = new ArrayList<MyHabit>();
		// Reads exactly count entries, so the count has to match the keys save wrote.
		for(int i = 0; i < count; ++i) {
			result.add(MyHabit.fromString(prefs.getString(i + "", null)));
		}
		return result;
	}
	
	static void clear() {
		SharedPreferences prefs = getPref();
		prefs.edit().clear().commit();
	}
	
	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_MYHABIT, Context.MODE_PRIVATE);
	}
	
}
