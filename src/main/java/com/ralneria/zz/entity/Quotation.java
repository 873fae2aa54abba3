/*
 * Holds a banner quotation with its banner id, optional id and posting user. It is built either
 * from JSON, where missing required keys throw to the caller, or from the tab-separated line
 * produced by toString, which carries no user.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Quotation implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String KEY_BANNER_QUOTATION = "banner_quotation";
	private static final String KEY_BANNER_ID = "banner_id";
	private static final String KEY_USER = "user";
	private static final String KEY_ID = "id";

	public static final String SEPRATOR = "\t\t";

	private String mBannerId;
	private String mBannerQuotation;
	private ZZUser mUser;
	private String mId;

	public Quotation() {
	}

	/**
	 * banner_id and banner_quotation are required, and their JSONException reaches the caller. A
	 * missing user gets an empty ZZUser, so getUser is not null here.
	 */
	public Quotation(JSONObject json) throws JSONException {
		mBannerId = json.getString(KEY_BANNER_ID);
		mBannerQuotation = json.getString(KEY_BANNER_QUOTATION);
		if (json.has(KEY_USER)) {
			mUser = new ZZUser(json.getJSONObject(KEY_USER));
		} else {
			mUser = new ZZUser();
		}
		if (json.has(KEY_ID)) {
			mId = json.getString(KEY_ID);
		}
	}

	public String getBannerId() {
		return mBannerId;
	}

	public String getBannerQuotation() {
		return mBannerQuotation;
	}

	public ZZUser getUser() {
		return mUser;
	}

	@Override
	public String toString() {
		// Writes the banner id, quotation and id with two tabs between them; the user is left out.
		return TextUtils.join(SEPRATOR,
				new Object[] { mBannerId, mBannerQuotation, mId });
	}

	/**
	 * Expects three parts in toString's order. With fewer parts the exception is logged and the
	 * remaining fields stay null. The user stays null until setUser is called.
	 */
	public static Quotation fromString(String strQuote) {
		Quotation quote = new Quotation();
		try {
			String[] vals = TextUtils.split(strQuote, SEPRATOR);
			quote.mBannerId = vals[0];
			quote.mBannerQuotation = vals[1];
			quote.mId = vals[2];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return quote;
	}

	public void setUser(ZZUser user) {
		mUser = user;
	}

}
