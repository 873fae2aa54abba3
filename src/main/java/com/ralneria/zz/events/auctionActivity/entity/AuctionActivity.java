/*
 * Auction activity record built from one JSON object. The constructor reads each field by its key
 * constant with the org.json opt* readers, so a missing or mistyped key gives 0 or an empty string
 * instead of an exception. The nested key object goes to AuctionKey, and the banner quotation
 * array is copied into a list of strings. After construction the object is a mutable holder: some
 * fields have setters, while curDate, key and the collect and share images can only be read.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionActivity {
    /**
     * Each key name below must match a JSON field name sent for an activity, and the constructor
     * reads each one once.
     */
    private static final String KEY_ACTIVITY_DESC = "activity_desc";
    private static final String KEY_ACTIVITY_IMAGE = "activity_image";
    private static final String KEY_ACTIVITY_NAME = "activity_name";
    private static final String KEY_AUCTION_ID = "auction_id";
    private static final String KEY_AUCTION_STATUS = "auction_status";
    private static final String KEY_BANNER_QUOTATION = "banner_quotation";
    private static final String KEY_CUR_DATE = "cur_date";
    private static final String KEY_ID = "id";
    private static final String KEY_TODAY_COUNT = "today_count";
    private static final String KEY_KEY = "key";
    private static final String KEY_COLLECT_IMAGE = "collect_image";
    private static final String KEY_SHARE_IMAGE = "share_image";

    private String activityDesc;
    private String collectImage;
    private String shareImage;
    private String activityImage;
    private String activityName;
    private int auctionId;
    private int auctionStatus;
    /**
     * Stays null, not empty, when the JSON has no banner_quotation array or the array has no
     * elements, so readers must check for null.
     */
    private List<String> bannerQuotations;
    private String curDate;
    private int id;
    private int todayCount;
    private AuctionKey key;

    public AuctionActivity(JSONObject jo) {
        this.activityDesc = jo.optString(KEY_ACTIVITY_DESC);
        this.activityImage = jo.optString(KEY_ACTIVITY_IMAGE);
        this.activityName = jo.optString(KEY_ACTIVITY_NAME);
        this.auctionId = jo.optInt(KEY_AUCTION_ID);
        this.auctionStatus = jo.optInt(KEY_AUCTION_STATUS);
        JSONArray ja = jo.optJSONArray(KEY_BANNER_QUOTATION);
        // The length check keeps an empty array from producing an empty list. For example, []
        // leaves bannerQuotations null, while ["a"] gives a list with one element.
        if(ja != null && ja.length() > 0) {
            this.bannerQuotations = new ArrayList<>();
            for(int i=0; i<ja.length(); i++) {
                // optString turns a non-string element such as a number into its text, so each
                // slot of the array becomes one string entry.
                String str = ja.optString(i);
                bannerQuotations.add(str);
            }
        }
        this.curDate = jo.optString(KEY_CUR_DATE);
        this.id = jo.optInt(KEY_ID);
        this.todayCount = jo.optInt(KEY_TODAY_COUNT);
        // keyJo is null when the key is absent or is not an object. It is still passed to
        // AuctionKey, so the key field is assigned whatever the input holds.
        JSONObject keyJo = jo.optJSONObject(KEY_KEY);
        this.key = new AuctionKey(keyJo);
        this.collectImage = jo.optString(KEY_COLLECT_IMAGE);
        this.shareImage = jo.optString(KEY_SHARE_IMAGE);
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityImage() {
        return activityImage;
    }

    public void setActivityImage(String activityImage) {
        this.activityImage = activityImage;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }

    public int getAuctionStatus() {
        return auctionStatus;
    }

    public void setAuctionStatus(int auctionStatus) {
        this.auctionStatus = auctionStatus;
    }

    public List<String> getBannerQuotations() {
        return bannerQuotations;
    }

    public void setBannerQuotations(List<String> bannerQuotations) {
        this.bannerQuotations = bannerQuotations;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public String getCurDate() {
        return curDate;
    }

    public AuctionKey getKey() {
        return key;
    }

    public String getCollectImage() {
        return collectImage;
    }

    public String getShareImage() {
        return shareImage;
    }
}
