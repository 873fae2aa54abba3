package com.ralneria.zz.page.home.semsg;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

/**
 * Unread counters. The notification count is stored in shared preferences so it survives restarts;
 * the private-message count lives only in memory.
 */
public class NotiMsgData {

    private static NotiMsgData data = null;
    private static final String SHA_PREF_NOTI = "sha_pref_noti"; // 暂存地步消息
    private static final String KEY_NOTI_NUM = "key_noti_num"; // 地步消息

    private int mNotiCount = 0; // noti消息数目
    private int mMsgCount = 0; // 私信数目

    public static NotiMsgData getInstance() {

        if (data == null) {
            data = new NotiMsgData();
        }
        return data;
    }

    /**
     * Reads the stored value rather than mNotiCount, so values written through the static setter
     * or cleared by clear() are seen.
     */
    public int getNotiCount() {
        return getLocationNotiNum();
    }

    public void setNotiCount(int notiCount) {
        this.mNotiCount = notiCount;
        setLocationNotiNum(mNotiCount);
    }

    public int getMsgCount() {
        return mMsgCount;
    }

    public void setMsgCount(int msgCount) {
        this.mMsgCount = msgCount;
    }

    public void addNotiCount() {
        mNotiCount++;
        setLocationNotiNum(mNotiCount);
    }

    public void addMsgCount() {
        mMsgCount++;
    }

    public void resetNotiCount() {
        mNotiCount = 0;
        setLocationNotiNum(mNotiCount);
    }

    public void resetMsgCount() {
        mMsgCount = 0;
    }

    public boolean isMsgEmpty() {//是否有新私信
        return mMsgCount == 0;
    }

    public boolean isNotiEmpty() {//判断是否有新地步消息
        return  getLocationNotiNum() == 0;
    }

    private static SharedPreferences getPref() {
        return ZZApplication.getContext().getSharedPreferences(SHA_PREF_NOTI, Context.MODE_PRIVATE);
    }

    /**
     * 暂时保存地步消息
     *
     * @param num 地步消息的数目
     */
    public static void setLocationNotiNum(int num) {
        // commit() writes synchronously, so a following getLocationNotiNum() already returns num.
        getPref().edit().putInt(KEY_NOTI_NUM, num).commit();
    }

    /**
     * 清除掉暂存地步消息。
     */
    public static void clear() {
        getPref().edit().clear().commit();
    }

    /**
     * 获取存储的地步消息数目
     *
     * @return num
     */
    public static int getLocationNotiNum() {
        // Returns 0 when nothing is stored, so isNotiEmpty() is true after clear().
        return getPref().getInt(KEY_NOTI_NUM, 0);
    }
}
