/*
 * Keeps payment and sharing details in one private SharedPreferences file, reached through the
 * application context and used only through static methods. Each save/get pair writes or reads a
 * single key, so callers never handle the preferences directly. Most setters use apply(), while
 * savePhone, saveOthers and clear use commit() and write to disk before returning. Getters fall
 * back to a default when a key was never saved: an empty string for text, false for flags and 1
 * for the wares id.
 */
package com.ralneria.zz.events.payactivity.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class PAYInfoStore {
    /**
     * Name of the preferences file; every key below lives in this one file, so clear() wipes all
     * of them together.
     */
    private static final String SHA_PREF_PAY_INFO = "sha_pref_pay_info";
    private static final String KEY_OUT_TRADE_NO = "out_trade_no";
    private static final String KEY_WARES_ID = "wares_id";
    private static final String KEY_SHARE_IMAGE = "share_image";
    private static final String KEY_SHARE_TITLE = "share_title";
    private static final String KEY_SHARE_DESC = "share_desc";
    private static final String KEY_WARES_HAS_PAY = "wares_has_pay";
    private static final String KEY_ALLOW_AGREE = "allow_agree";
    private static final String KEY_IS_READ = "is_read";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_OTHERS = "others";
    private static final String KEY_TIME = "time";
    private static final String KEY_OUT_RECHARGE_NO="out_recharge_no";
    /**
     * apply() updates the in-memory copy at once and writes to disk later, so a getWaresId()
     * straight after this already sees the new value.
     */
    public static void saveWaresId(long value){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putLong(KEY_WARES_ID,value);
        spe.apply();
    }
    /**
     * Defaults to 1 when nothing was saved, so a caller cannot tell an unsaved id from a stored id
     * of 1.
     */
    public static long getWaresId(){
        SharedPreferences sp = getPref();
        return sp.getLong(KEY_WARES_ID,1);
    }


    public static void saveOutTradeNo(String trans){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_OUT_TRADE_NO,trans);
        spe.apply();
    }
    public static void saveRechargeTradeNo(String value){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_OUT_RECHARGE_NO,value);
        spe.apply();
    }
    /**
     * Returns an empty string rather than null when no recharge number was saved; the same holds
     * for every string getter here.
     */
    public static String getRechargeTradeNo(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_OUT_RECHARGE_NO,"");
    }
    public static String getOutTradeNo(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_OUT_TRADE_NO,"");
    }

    public static void saveShareImage(String trans){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_SHARE_IMAGE,trans);
        spe.apply();
    }
    public static String getShareImage(){
            SharedPreferences sp = getPref();
        return sp.getString(KEY_SHARE_IMAGE,"");
    }
    public static void saveShareTitle(String trans){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_SHARE_TITLE,trans);
        spe.apply();
    }
    public static String getShareTitle(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_SHARE_TITLE,"");
    }
    public static void saveShareDesc(String trans){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_SHARE_DESC,trans);
        spe.apply();
    }
    public static String getShareDesc(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_SHARE_DESC,"");
    }
    public static void saveAllow(boolean allow){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(KEY_ALLOW_AGREE,allow);
        spe.apply();
    }
    /**
     * Both flags default to false, so a fresh install reads as neither allowed nor read.
     */
    public static boolean getAllow(){
        SharedPreferences sp = getPref();
        return sp.getBoolean(KEY_ALLOW_AGREE,false);
    }
    public static void saveIsRead(boolean read){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(KEY_IS_READ,read);
        spe.apply();
    }
    public static boolean getIsRead(){
        SharedPreferences sp = getPref();
        return sp.getBoolean(KEY_IS_READ,false);
    }
    public static void saveName(String name){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_USER_NAME,name);
        spe.apply();
    }
    public static String getName(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_USER_NAME,"");
    }
    public static void savePhone(String phone){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_PHONE,phone);
        // commit() blocks the calling thread until the value is on disk; its boolean result is
        // ignored here, as in saveOthers and clear.
        spe.commit();
    }
    public static String getPhone(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_PHONE,"");
    }
    public static void saveOthers(String others){
        SharedPreferences sp = getPref();
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(KEY_OTHERS,others);
        spe.commit();
    }
    public static String getOthers(){
        SharedPreferences sp = getPref();
        return sp.getString(KEY_OTHERS,"");
    }
    /**
     * Removes every key in the file, including trade numbers, share texts and flags, and waits for
     * the disk write to finish.
     */
    public static void clear(){
        SharedPreferences sp = getPref();
        sp.edit().clear().commit();
    }
    /**
     * Looked up again on each call rather than held in a field; this depends on
     * ZZApplication.getContext() returning a usable context whenever any method here runs.
     */
    public static SharedPreferences  getPref(){
        return ZZApplication.getContext().getSharedPreferences(SHA_PREF_PAY_INFO, Context.MODE_PRIVATE);
    }
}
