/*
 * Keeps two auction settings, an agreement flag and a loop value, in one private SharedPreferences
 * file opened through the application context. Every accessor goes through getPref, so callers
 * need no Context of their own.
 */
package com.ralneria.zz.events.auctionActivity.localstore;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

public class AuctionInfoStore {
    private static final String SHA_PREF_AUCTION_INFO = "sha_pref_auction_info";
    private static final String KEY_ALLOW_AGREE = "allow_agree";
    private static final String KEY_LOOP = "loop";

    public static void saveAllow(boolean allow) {
        SharedPreferences pref = getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ALLOW_AGREE, allow);
        // apply writes to disk in the background, so a failed write is never reported to the
        // caller.
        editor.apply();
    }

    public static boolean getAllow() {
        return getPref().getBoolean(KEY_ALLOW_AGREE, false);
    }

    public static void saveLoop(int time) {
        SharedPreferences pref = getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LOOP, time);
        editor.apply();
    }

    public static int getLoop() {
        // Returns 10 until a loop value has been saved.
        return getPref().getInt(KEY_LOOP,10);
    }

    public static SharedPreferences getPref() {
        return ZZApplication.getContext().getSharedPreferences(SHA_PREF_AUCTION_INFO, Activity.MODE_PRIVATE);
    }
}
