/*
 * Persists one-time guide flags, refresh markers, small counters and a few cached strings in a
 * single private SharedPreferences file, so they survive app restarts. Every accessor fetches that
 * file through getPref() and either reads one key with a fixed default or writes one key with
 * commit(), which blocks until the write reaches disk. Callers typically read a flag before
 * showing a hint and then call the matching setter. The no-argument setters can only store true,
 * while the boolean, int and string setters overwrite whatever is stored. clearSome() resets just
 * the weekly-report time.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;

/**
 * Holds no instance state; every member is static and each call goes straight to the preferences
 * file.
 */
public final class UserGuideStore {
	/**
	 * Name of the preferences file. Renaming it, or any key string below, leaves values already
	 * stored on devices behind under the old name, so existing installs read defaults again.
	 */
	private static final String SHA_PREF_USER_GUIDE = "sha_pref_user_guide";
	private static final String KEY_HAS_SHOW_NEW_USER_GUIDE = "has_show_new_user_guide";
	private static final String KEY_HAS_SHOW_HABIT_SAVE = "has_show_habit_save";
	private static final String KEY_HAS_SHOW_TREE_DESCRIBE = "has_show_tree_describe";
	private static final String KEY_HAS_SHOW_REMINDER_SET = "has_show_reminder_set";
	private static final String KEY_HAS_SHOW_MAIN_SET = "has_show_main_set";
	private static final String KEY_USER_PAGE_REFRESH = "key_user_page_refresh";
	private static final String KEY_HABBIT_PAGE_REFRESH = "key_habbit_page_refresh";
	private static final String KEY_CHECKIN_SHARE_WEIBO = "key_checkin_share_weibo";
	private static final String KEY_HAS_SHOW_ADD_HABITS_AND_FRIENDS_COVER = "has_show_add_habits_and_friends_cover";
	private static final String KEY_HAS_SHOW_FEEDS_CATE_COVER = "has_show_feeds_cate_cover";
	private static final String KEY_HAS_SHOW_COMMUNITY_COVER = "has_show_community_cover";
	private static final String KEY_HAS_SHOW_CHECKIN_COVER = "has_show_checkin_cover";
	private static final String KEY_HAS_SHOW_CHECKIN_SET = "has_show_checkin_set";
	private static final String KEY_REMINDER_ALARM_SOLUTION = "key_reminder_alarm_solution";
	private static final String KEY_REMINDER_ALARM_SURE = "key_reminder_alarm_sure";
	
	/**
	 * Holds a long written by saveWeeklyReportSeconds. It is the only key that clearSome()
	 * removes.
	 */
	private static final String KEY_WEEKLY_REPORT_LAST_VIEW_TIME = "weekly_report_last_view_time";
	
	private static final String KEY_MY_FRIENDS="key_my_friends";
	private static final String KEY_OLDSECRET_INFO="key_oldsecret_info";
	private static final String KEY_NOTICE_INFO="key_notice_info";
	
	private static final String KEY_TO_NOTIFY_RECORD_MINDNOTE = "to_notify_record_mind_note";
	private static final String KEY_TO_NOTIFY_MINDNOTE_LIST = "to_notify_mindnote_list";
	private static final String KEY_TO_NOTIFY_SHARE_MINDNOTE = "to_notify_share_mindnote";
	private static final String KEY_TO_NOTIFY_MINDFEEDS = "to_nofity_mindfeeds";
	private static final String KEY_HAS_SHOW_LONG_CLICK_HABBITS = "has_show_long_click_habbits";
	private static final String KEY_HAS_SHOW_GO_TO_CHECKIN = "has_show_go_to_checkin";
	private static final String KEY_HAS_SHOW_HABIT_ADD = "has_show_habit_add";
	private static final String KEY_HAS_SHOW_FRIEND_ADD = "has_show_friend_add";
	private static final String KEY_SHOW_LONG_PRESS_PIC = "key_show_long_press_pic";
	
	private static final String KEY_SHOW_CLICK_FOR_EDIT_PIC = "key_show_click_for_edit_pic";
	private static final String KEY_SHOW_SHARE_ANIM = "key_show_share_anim";
	private static final String KEY_TO_APPLICATION = "to_application";
	
	public static boolean getHasShowHabitSave() {
		return getPref().getBoolean(KEY_HAS_SHOW_HABIT_SAVE, false);
	}

	/**
	 * Unlike the no-argument setters further down, this takes a value, so passing false resets the
	 * flag and the hint can show again.
	 */
	public static void setHasShowHabitSave(boolean isSave) {
		getPref().edit().putBoolean(KEY_HAS_SHOW_HABIT_SAVE, isSave).commit();
	}

	public static boolean getHasShowReminderSet() {
		return getPref().getBoolean(KEY_HAS_SHOW_REMINDER_SET, false);
	}

	public static void setHasShowReminderSet(boolean set) {
		getPref().edit().putBoolean(KEY_HAS_SHOW_REMINDER_SET, set).commit();
	}
	
	/**
	 * Refresh marker: the value stays true after setHasUserRefresh(true) until some caller passes
	 * false, because nothing else in this class resets it.
	 */
	public static boolean getHasUserRefresh() {
		return getPref().getBoolean(KEY_USER_PAGE_REFRESH, false);
	}
	
	public static void setHasUserRefresh(boolean refresh) {
		getPref().edit().putBoolean(KEY_USER_PAGE_REFRESH, refresh).commit();
	}
	
	public static boolean getHasHabbitRefresh() {
		return getPref().getBoolean(KEY_HABBIT_PAGE_REFRESH, false);
	}
	
	public static void setHasHabbitRefresh(boolean refresh) {
		getPref().edit().putBoolean(KEY_HABBIT_PAGE_REFRESH, refresh).commit();
	}
	
	public static boolean getHasCheckinShareWeibo() {
		return getPref().getBoolean(KEY_CHECKIN_SHARE_WEIBO, false);
	}
	
	/**
	 * Passing null removes the key, as Editor.putString does, after which getOldSecretInfo()
	 * returns its empty-string default rather than null.
	 */
	public static void setOldSecretInfo(String info) {
		getPref().edit().putString(KEY_OLDSECRET_INFO, info).commit();
	}
	public static String getOldSecretInfo() {
		return getPref().getString(KEY_OLDSECRET_INFO, "");
	}
	
	public static void setNoticeInfo(String info) {
		getPref().edit().putString(KEY_NOTICE_INFO, info).commit();
	}
	
	/**
	 * Returns null when nothing has been saved, unlike getOldSecretInfo(), so callers must check
	 * before using the value.
	 */
	public static String getNoticeInfo() {
		return getPref().getString(KEY_NOTICE_INFO, null);
	}
	
	public static void setHasCheckinShareWeibo(boolean share) {
		getPref().edit().putBoolean(KEY_CHECKIN_SHARE_WEIBO, share).commit();
	}

	public static boolean hasShowAddHabitsAndFriendsCover() {
		return getPref().getBoolean(KEY_HAS_SHOW_ADD_HABITS_AND_FRIENDS_COVER, false);
	}

	/**
	 * This and the other no-argument setters below are one-way latches. They only ever write true,
	 * and no method here writes false or removes these keys, so once set the flag stays true until
	 * the app's data is cleared.
	 */
	public static void setHasShowAddHabitsAndFriendsCover() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_ADD_HABITS_AND_FRIENDS_COVER, true).commit();
	}

	public static boolean hasShowFeedsCateCover() {
		return getPref().getBoolean(KEY_HAS_SHOW_FEEDS_CATE_COVER, false);
	}

	public static void setHasShowFeedsCateCover() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_FEEDS_CATE_COVER, true).commit();
	}

	public static boolean hasShowCheckinCover() {
		return getPref().getBoolean(KEY_HAS_SHOW_CHECKIN_COVER, false);
	}

	public static void setHasShowCheckinCover() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_CHECKIN_COVER, true).commit();
	}

	public static boolean hasShowCommunityCover() {
		return getPref().getBoolean(KEY_HAS_SHOW_COMMUNITY_COVER, false);
	}

	public static void setHasShowCommunityCover() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_COMMUNITY_COVER, true).commit();
	}

	public static boolean hasShowCheckinSet() {
		return getPref().getBoolean(KEY_HAS_SHOW_CHECKIN_SET, false);
	}

	public static void setHasShowCheckinSet() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_CHECKIN_SET, true).commit();
	}

	public static boolean hasShowAlarmSolution() {
		return getPref().getBoolean(KEY_REMINDER_ALARM_SOLUTION, false);
	}

	public static void setHasShowAlarmSolution() {
		getPref().edit().putBoolean(KEY_REMINDER_ALARM_SOLUTION, true).commit();
	}

	public static boolean hasShowAlarmSure() {
		return getPref().getBoolean(KEY_REMINDER_ALARM_SURE, false);
	}

	public static void setHasShowAlarmSure() {
		getPref().edit().putBoolean(KEY_REMINDER_ALARM_SURE, true).commit();
	}
	
	public static boolean hasShowMainSet() {
		return getPref().getBoolean(KEY_HAS_SHOW_MAIN_SET, false);
	}

	public static void setHasShowMainSet() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_MAIN_SET, true).commit();
	}


	public static boolean hasShowNewUserGuide() {
		return getPref().getBoolean(KEY_HAS_SHOW_NEW_USER_GUIDE, false);
	}

	public static void setHasShowNewUserGuide() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_NEW_USER_GUIDE, true).commit();
	}
	
	
	public static boolean hasShowTreeDescribe() {
		return getPref().getBoolean(KEY_HAS_SHOW_TREE_DESCRIBE, false);
	}

	public static void setHasShowTreeDescribe() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_TREE_DESCRIBE, true).commit();
	}

	/**
	 * Falls back to ZZUser.getMe().getRegisterTime() when no view time is stored, for example on
	 * first use or right after clearSome(). Java evaluates that fallback argument on every call,
	 * even when a stored value exists, so getMe() is invoked each time.
	 */
	public static long weeklyReportLastViewSeconds() {
		return getPref().getLong(KEY_WEEKLY_REPORT_LAST_VIEW_TIME, ZZUser.getMe().getRegisterTime());
	}

	/**
	 * Stores the value exactly as given with no unit conversion. A stored value and the
	 * register-time fallback are only comparable if callers use the same unit for both.
	 */
	public static void saveWeeklyReportSeconds(long seconds) {
		getPref().edit().putLong(KEY_WEEKLY_REPORT_LAST_VIEW_TIME, seconds).commit();
	}
	
	/**
	 * Stores the string verbatim; getMyFriends() returns null until something has been saved here.
	 */
	public static void saveMyFriends(String infos) {
		getPref().edit().putString(KEY_MY_FRIENDS,infos).commit();
	}
	
	public static String getMyFriends() {
		return getPref().getString(KEY_MY_FRIENDS, null);
	}
	
	/**
	 * Defaults to true, unlike the other notify flags, which default to false. This prompt is
	 * therefore on until a caller stores false.
	 */
	public static boolean toNotifyRecordMindNote() {
		return getPref().getBoolean(KEY_TO_NOTIFY_RECORD_MINDNOTE, true);
	}
	
	public static void setToNotifyRecordMindnote(boolean flag) {
		getPref().edit().putBoolean(KEY_TO_NOTIFY_RECORD_MINDNOTE, flag).commit();
	}
	
	public static boolean toNotifyMindnoteList() {
		return getPref().getBoolean(KEY_TO_NOTIFY_MINDNOTE_LIST, false);
	}
	
	public static void setToNotifyMindnoteList(boolean flag) {
		getPref().edit().putBoolean(KEY_TO_NOTIFY_MINDNOTE_LIST, flag).commit();
	}
	
	public static boolean toNotifyShareMindnote() {
		return getPref().getBoolean(KEY_TO_NOTIFY_SHARE_MINDNOTE, false);
	}
	
	public static void setToNotifyShareMindnote(boolean flag) {
		getPref().edit().putBoolean(KEY_TO_NOTIFY_SHARE_MINDNOTE, flag).commit();
	}
	
	public static boolean toNotifyMindFeeds() {
		return getPref().getBoolean(KEY_TO_NOTIFY_MINDFEEDS, false);
	}
	
	public static void setToNotifyMindFeeds(boolean flag) {
		getPref().edit().putBoolean(KEY_TO_NOTIFY_MINDFEEDS, flag).commit();
	}
	
	public static boolean hasShowLongClickHabbits() {
		return getPref().getBoolean(KEY_HAS_SHOW_LONG_CLICK_HABBITS, false);
	}
	
	public static void setHasShowLongClickHabbits() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_LONG_CLICK_HABBITS, true).commit();
	}
	
	public static boolean hasShowGoToCheckin() {
		return getPref().getBoolean(KEY_HAS_SHOW_GO_TO_CHECKIN, false);
	}
	
	public static void setHasShowGoToCheckin() {
		getPref().edit().putBoolean(KEY_HAS_SHOW_GO_TO_CHECKIN, true).commit();
	}
	
	/**
	 * Backed by the habit-add key. Its setter takes a boolean, so unlike the latch setters it can
	 * turn the flag back off.
	 */
	public static boolean hasShowGoToHabit() {
		return getPref().getBoolean(KEY_HAS_SHOW_HABIT_ADD, false);
	}
	
	public static void setHasShowGoToHabit(boolean isHas) {
		getPref().edit().putBoolean(KEY_HAS_SHOW_HABIT_ADD, isHas).commit();
	}
	
	/**
	 * Backed by the friend-add key, with the same resettable boolean setter as hasShowGoToHabit().
	 */
	public static boolean hasShowGoToFirend() {
		return getPref().getBoolean(KEY_HAS_SHOW_FRIEND_ADD, false);
	}
	
	public static void setHasShowGoToFirend(boolean isHas) {
		getPref().edit().putBoolean(KEY_HAS_SHOW_FRIEND_ADD, isHas).commit();
	}
	
	/**
	 * Counter with default 0. There is no increment method, so callers read, add and write back.
	 * For example, a stored 2 becomes 3 through setShowClickForEditPic(getClickForEditPicCount() +
	 * 1).
	 */
	public static int getClickForEditPicCount() {
		return getPref().getInt(KEY_SHOW_CLICK_FOR_EDIT_PIC, 0);
	}
	
	public static void setShowClickForEditPic(int value) {
		getPref().edit().putInt(KEY_SHOW_CLICK_FOR_EDIT_PIC, value).commit();
	}
	
	public static void setShowShareAnim(boolean flag) {
		getPref().edit().putBoolean(KEY_SHOW_SHARE_ANIM, flag).commit();
	}
	
	public static boolean getShowShareAnim() {
		return getPref().getBoolean(KEY_SHOW_SHARE_ANIM, false);
	}
	
	/**
	 * Uses the same read-then-write counter pattern as getClickForEditPicCount(), under its own
	 * key.
	 */
	public static int getPressShowLongPressPicCount() {
		return getPref().getInt(KEY_SHOW_LONG_PRESS_PIC, 0);
	}
	
	public static void setShowLongPressPic(int value) {
		getPref().edit().putInt(KEY_SHOW_LONG_PRESS_PIC, value).commit();
	}


	private static SharedPreferences getPref() {
		// Every accessor goes through here, so all of them need ZZApplication.getContext() to be
		// available.
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_USER_GUIDE, Context.MODE_PRIVATE);
	}

	/**
	 * Removes only the weekly-report time and keeps every flag, counter and cached string. The
	 * next weeklyReportLastViewSeconds() call therefore returns the register-time fallback.
	 */
	public static void clearSome() {
		getPref().edit().remove(KEY_WEEKLY_REPORT_LAST_VIEW_TIME).commit();
	}
	
	/**
	 * Defaults to true, so it reads as set before setToApplication is ever called.
	 */
	public static boolean toApplication() {
		return getPref().getBoolean(KEY_TO_APPLICATION, true);
	}
	
	public static void setToApplication(boolean flag) {
		getPref().edit().putBoolean(KEY_TO_APPLICATION, flag).commit();
	}
}
