/*
 * Keeps the unread notification and message counts in one process-wide instance. The notification
 * count is stored in SharedPreferences, so it survives restarts and the static methods reach it
 * without the instance. The message count lives only in the instance field.
 */
package com.ralneria.zz.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class NotiMsgData {

	private int mNotiCount = 0;
	private int mMsgCount = 0;

	private static final String SHA_PREF_NOTI = "sha_pref_noti";

	private static final String KEY_NOTI_NUM = "key_noti_num";

	private static NotiMsgData data = null;

	/**
	 * Creates the single instance lazily, without synchronization.
	 */
	public static NotiMsgData getInstance() {
		if (data == null) {
			data = new NotiMsgData();
		}
		return data;
	}

	/**
	 * Reads the stored value, not mNotiCount. addNotiCount increments the stored value, but the
	 * in-memory field can differ from it after a static set or clear.
	 */
	public int getNotiCount() {
		return getLocationNotiNum();
	}

	public void setNotiCount(int mNotiCount) {
		this.mNotiCount = mNotiCount;
		setLocationNotiNum(this.mNotiCount);
	}

	public int getMsgCount() {
		return mMsgCount;
	}

	public void setMsgCount(int msgCount) {
		this.mMsgCount = msgCount;
	}

	/**
	 * Builds on the stored count rather than the field, so it also follows a static
	 * setLocationNotiNum. For example, a stored 3 becomes 4.
	 */
	public void addNotiCount() {
		mNotiCount = getLocationNotiNum() + 1;
		setLocationNotiNum(mNotiCount);

	}

	public void addMsgCount() {
		mMsgCount++;
	}

	public void resetNotiCount() {
		mNotiCount = 0;
		setLocationNotiNum(0);
	}

	public void resetMsgCount() {
		mMsgCount = 0;
	}

	/**
	 * Checks only the in-memory count, which starts again at 0 in a new process.
	 */
	public boolean isMsgEmpty() {
		return mMsgCount == 0;
	}

	public boolean isNotiEmpty() {
		return getLocationNotiNum() == 0;
	}

	private static SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(SHA_PREF_NOTI,
				Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously and blocks the caller until the value is stored.
	 */
	public static void setLocationNotiNum(int num) {
		getPref().edit().putInt(KEY_NOTI_NUM, num).commit();
	}

	public static int getLocationNotiNum() {
		return getPref().getInt(KEY_NOTI_NUM, 0);
	}

	/**
	 * Removes every key in this preferences file, so the stored count reads back as 0. The
	 * instance fields are not reset.
	 */
	public static void clear() {
		getPref().edit().clear().commit();
	}
}
