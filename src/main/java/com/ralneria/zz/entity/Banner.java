/*
 * Builds a home-page banner from one JSON object sent by the server and exposes its fields through
 * getters, with a few setters for later changes. The constructor is the only parser. It requires
 * the picture URL and the banner type, nests a ChoiceHabit and an optional list of Quotation
 * objects, and fills most absent optional keys with fixed defaults. The class is Serializable, and
 * toString flattens a subset of the fields into one line separated by two tabs, the same separator
 * Habit uses.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable{
    /**
     * These constants are the JSON field names the constructor reads; KEY_BANNER_TITLE and
     * KEY_URL_TITLE hold the same name, so two fields are filled from one key.
     */
    private static final String KEY_BANNER_PIC = "banner_pic";
    private static final String KEY_BANNER_SORT = "banner_sort";
    private static final String KEY_BANNER_TITLE = "url_title";
    private static final String KEY_BANNER_TYPE = "banner_type";
    private static final String KEY_BANNER_URL = "banner_url";
    private static final String KEY_HABIT = "habit";
    private static final String KEY_QUOTATION = "quotation";
    private static final String KEY_URL_TITLE = "url_title";
    private static final String KEY_IS_PURCHASE = "is_purchase";
    private static final String KEY_ACCESS_COMMENT = "access_comment";
    private static final String KEY_SERVICE_URL = "service_url";
    private static final String KEY_TITLE_NAME = "title_name";
    private static final String KEY_PUB_NAME = "pub_name";
    private static final String KEY_LOAD_URL = "load_url";
    private static final String KEY_MIND_NOTE_ID = "mind_note_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ACTIVITY_NAME = "activity_name";

	private static final long serialVersionUID = 1L;

	/**
	 * Holds two tab characters, the same value as Habit.SEPRATOR, so the habit text embedded by
	 * toString splits on the same delimiter.
	 */
	public static final String SEPRATOR = "\t\t";

	private String mBannerPicUrl;
	private String mBannerSort;
	private int mBannerType;
	private ChoiceHabit mHabit;
	private String mBannerUrl;
	private String mBannerUrlTitle;
	/**
	 * Stays null when the JSON has no quotation key, so callers must check for null before
	 * iterating.
	 */
	private List<Quotation> mQuotationList;
	private int mActivityId;
	private int joinActivity;
	private String activityHome;
	private int activityStatus;
	private int remainNum;
	private String urlTitle;
	private String waresDesc;
	private long waresId;
	private String waresImage;
	private double waresPrice;
	private int accessComment;
	private int isPurchase;
	private String titleName;
	private String pubName;
	private String serviceUrl;
	private String loadUrl;
	private long mindNoteId;
	private String title;
	private String activityName;
	private static final String KEY_JOIN_ACTIVITY = "join_activity";
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_ACTIVITY_HOME = "activity_home";
	private static final String KEY_ACTIVITY_STATUS = "activity_status";
	private static final String KEY_REMAIN_NUM = "remain_num";
	private static final String KEY_WARES_ID = "wares_id";
	private static final String KEY_WARES_IMAGE = "wares_image";
	private static final String KEY_WARES_PRICE = "wares_price";
	private static final String KEY_WARES_DESC = "wares_desc";

	public void setmBannerType(int mBannerType) {
		this.mBannerType = mBannerType;
	}

	/**
	 * Throws JSONException when banner_pic or banner_type is missing or not convertible, because
	 * those two are read with getString and getInt without a presence check; every other key is
	 * optional.
	 */
	public Banner(JSONObject jo) throws JSONException {
		mBannerPicUrl = jo.getString(KEY_BANNER_PIC);
		// isNull is true both for a missing key and for a JSON null, so mBannerSort stays null in
		// either case.
		if(!jo.isNull(KEY_BANNER_SORT))
		    mBannerSort = jo.getString(KEY_BANNER_SORT);
		mBannerType = jo.getInt(KEY_BANNER_TYPE);
		// mHabit is always set here: without a habit key it becomes an empty ChoiceHabit with zero
		// ids, a null name and a null photo list.
		if(jo.has(KEY_HABIT))
		    mHabit = new ChoiceHabit(jo.getJSONObject(KEY_HABIT));
		else 
		    mHabit = new ChoiceHabit();
		if(jo.has(KEY_BANNER_URL))
			mBannerUrl = jo.getString(KEY_BANNER_URL);
		// Reads the same key as the urlTitle branch below, but this field stays null when the key
		// is absent, while urlTitle falls back to a fixed label.
		if(jo.has(KEY_URL_TITLE))
			mBannerUrlTitle = jo.getString(KEY_URL_TITLE);
		// Each array element must be an object; a non-object element makes getJSONObject throw,
		// and the whole constructor fails.
		if (jo.has(KEY_QUOTATION)) {
			JSONArray ja = jo.getJSONArray(KEY_QUOTATION);
			mQuotationList = new ArrayList<Quotation>();
			int l = ja.length();
			for (int i = 0; i < l; i++)
				mQuotationList.add(new Quotation(ja.getJSONObject(i)));
		}
		if (jo.has(KEY_ACTIVITY_ID)) {
			mActivityId = jo.getInt(KEY_ACTIVITY_ID);
		}
		
		// From here on, each optional key gets an explicit default when absent, zero for numbers
		// and an empty string for text, apart from the cases noted below.
		if(jo.has(KEY_JOIN_ACTIVITY)){
			joinActivity = jo.getInt(KEY_JOIN_ACTIVITY);
		}else{
			joinActivity = 0;
		}
		if(jo.has(KEY_ACTIVITY_HOME)){
			activityHome = jo.getString(KEY_ACTIVITY_HOME);
		}else{
			activityHome = "";
		}
		
		if(jo.has(KEY_ACTIVITY_STATUS)){
			activityStatus = jo.getInt(KEY_ACTIVITY_STATUS);
		}else{
			activityStatus = 0;
		}
		
		if(jo.has(KEY_REMAIN_NUM)){
			remainNum = jo.getInt(KEY_REMAIN_NUM);
		}else{
			remainNum = 0;
		}
		
		if(jo.has(KEY_URL_TITLE)){
			urlTitle = jo.getString(KEY_URL_TITLE);
		}else{
			urlTitle = "活动";
		}
		
		if(jo.has(KEY_WARES_DESC)){
			waresDesc = jo.getString(KEY_WARES_DESC);
		}else{
			waresDesc = "";
		}
		
		if(jo.has(KEY_WARES_ID)){
			waresId = jo.getLong(KEY_WARES_ID);
		}else{
			waresId = 0;
		}
		
		if(jo.has(KEY_WARES_IMAGE)){
			waresImage = jo.getString(KEY_WARES_IMAGE);
		}else{
			waresImage = "";
		}
		
		if(jo.has(KEY_WARES_PRICE)){
			waresPrice = jo.getDouble(KEY_WARES_PRICE);
		}else{
			// A missing price defaults to 1000, not zero.
			waresPrice = 1000;
		}
		
		if(jo.has(KEY_ACCESS_COMMENT)){
			accessComment = jo.getInt(KEY_ACCESS_COMMENT);
		}else {
		    accessComment = 0;
        }
		
		if(jo.has(KEY_IS_PURCHASE)) {
		    isPurchase = jo.getInt(KEY_IS_PURCHASE);
        }else {
            isPurchase =0;
        }
		
		if(jo.has(KEY_TITLE_NAME)) {
		    titleName = jo.getString(KEY_TITLE_NAME);
        }else {
            titleName ="";
        }
		
		if(jo.has(KEY_PUB_NAME)) {
		    pubName = jo.getString(KEY_PUB_NAME);
        }else {
            pubName = "";
        }
		
		if(jo.has(KEY_SERVICE_URL)) {
		    serviceUrl = jo.getString(KEY_SERVICE_URL);
        }else {
        	serviceUrl = "";
        }
		
		// Unlike the keys above, these four have no else branch, so loadUrl, title and
		// activityName stay null and mindNoteId stays 0 when the key is absent.
		if(jo.has(KEY_LOAD_URL)) {
		    loadUrl = jo.getString(KEY_LOAD_URL);
        }
		
		if (jo.has(KEY_MIND_NOTE_ID)) {
		    mindNoteId = jo.getLong(KEY_MIND_NOTE_ID);
        }
		
		if (jo.has(KEY_TITLE)) {
		    title = jo.getString(KEY_TITLE);
        }
		
		if (jo.has(KEY_ACTIVITY_NAME)) {
		    activityName = jo.getString(KEY_ACTIVITY_NAME);
        }
	}

	public String getBannerPicUrl() {
		return mBannerPicUrl;
	}

	public String getBannerSort() {
		return mBannerSort;
	}

	/**
	 * Boxes the int field, so the result is never null.
	 */
	public Integer getBannerType() {
		return mBannerType;
	}

	public int getActivityId() {
		return mActivityId;
	}

	public void setActivityId(int mActivityId) {
		this.mActivityId = mActivityId;
	}

	public ChoiceHabit getHabit() {
		return mHabit;
	}

	public void setHabit(ChoiceHabit habit) {
		this.mHabit = habit;
	}

	public String getBannerUrl() {
		return mBannerUrl;
	}
	
	public List<Quotation> getQuotations(){
		return mQuotationList;
	}

	public String getBannerUrlTitle() {
		return mBannerUrlTitle;
	}

	public void setBannerUrlTitle(String mBannerUrlTitle) {
		this.mBannerUrlTitle = mBannerUrlTitle;
	}

	public int getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

	public String getActivityHome() {
		return activityHome;
	}

	public void setActivityHome(String activityHome) {
		this.activityHome = activityHome;
	}

	public int getJoinActivity() {
		return joinActivity;
	}

	public void setJoinActivity(int joinActivity) {
		this.joinActivity = joinActivity;
	}

	public int getRemainNum() {
		return remainNum;
	}

	public String getUrlTitle() {
		return urlTitle;
	}

	public String getWaresDesc() {
		return waresDesc;
	}

	public long getWaresId() {
		return waresId;
	}

	public String getWaresImage() {
		return waresImage;
	}

	public double getWaresPrice() {
		return waresPrice;
	}
	
	public int getAccessComment() {
        return accessComment;
    }

    public int getIsPurchase() {
        return isPurchase;
    }

    public void setAccessComment(int accessComment) {
        this.accessComment = accessComment;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getPubName() {
        return pubName;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }
    
    public String getLoadUrl() {
        return loadUrl;
    }
    
    public long getMindNoteId() {
        return mindNoteId;
    }

    public String getTitle() {
        return title;
    }
    
    public String getActivityName() {
        return activityName;
    }

    /**
     * Joins thirteen values with SEPRATOR. mHabit contributes its own tab-separated text, so the
     * line has more columns than the values listed here, and null strings appear as the text null.
     */
    public String toString() {
		return TextUtils.join(SEPRATOR, new Object[] { mBannerPicUrl,
				mBannerSort, mBannerType, mHabit, mBannerUrl, remainNum, urlTitle, waresDesc, waresId, waresImage, waresPrice, accessComment, isPurchase});
	}
}
