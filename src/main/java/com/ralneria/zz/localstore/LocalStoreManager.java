/*
 * Wipes the per-user stores in one call; stores not listed here keep their data.
 */
package com.ralneria.zz.localstore;

public final class LocalStoreManager {
	
	public static void clearAll() {
		CookieStore.clear();
		MyInfoStore.clear();
		MyHabitStore.clear();
		AlarmStore.clear();
		UserTokenStore.clear();
		UserGuideStore.clearSome();
	}
	
}
