/*
 * Holds one order record for a wares item, parsed from a server JSON object or split back from the
 * SEPRATOR-joined string that toString produces. The JSON constructor and fromString are the two
 * ways to create it, the private no-arg constructor serving only fromString. After creation the
 * getters and setters read and change the fields freely.
 */
package com.ralneria.zz.events.payactivity.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class PAYPreConsumeWares {

	private static final String KEY_WARES_ID = "wares_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_SERVICE_ID = "service_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_REMINDER_TIME = "reminder_time";
	private static final String KEY_TELEPHONE = "telephone";
	private static final String KEY_ORDER_STATUS = "order_status";
	private static final String KEY_ORDER_TIME = "order_time";
	private static final String KEY_OUT_TRADE_NO = "out_trade_no";

	public static final String SEPRATOR = "#,#";

	private int mWaresId;
	private long mUserId;
	private int mServiceId;
	private String mUserName;
	private String mReminderTime;
	private String mTelephone;
	private int mOrderStatus;
	private long mOrderTime;
	private String mOutTradeNo;

	/**
	 * wares_id is read first with a throwing getter; if it is missing or not a number, the catch
	 * leaves every field at its Java default, so the text fields are null rather than the empty
	 * strings set below.
	 */
	public PAYPreConsumeWares(JSONObject jo) {
		try {
			mWaresId = jo.getInt(KEY_WARES_ID);
			if (!jo.isNull(KEY_OUT_TRADE_NO)) {
				mOutTradeNo = jo.getString(KEY_OUT_TRADE_NO);
			}
			if (!jo.isNull(KEY_USER_ID)) {
				mUserId = jo.getLong(KEY_USER_ID);
			}

			if (!jo.isNull(KEY_SERVICE_ID)) {
				mServiceId = jo.getInt(KEY_SERVICE_ID);
			}
			// Absent or JSON-null user name, reminder time and telephone become "", so after a
			// full parse these three getters do not return null.
			if (!jo.isNull(KEY_USER_NAME)) {
				mUserName = jo.getString(KEY_USER_NAME);
			} else {
				mUserName = "";
			}

			if (!jo.isNull(KEY_REMINDER_TIME)) {
				mReminderTime = jo.getString(KEY_REMINDER_TIME);
			} else {
				mReminderTime = "";
			}
			if (!jo.isNull(KEY_TELEPHONE)) {
				mTelephone = jo.getString(KEY_TELEPHONE);
			} else {
				mTelephone = "";
			}
			// A missing order_status counts as 0.
			if (jo.has(KEY_ORDER_STATUS)) {
				mOrderStatus = jo.getInt(KEY_ORDER_STATUS);
			} else {
				mOrderStatus = 0;
			}
			if (!jo.isNull(KEY_ORDER_TIME)) {
				mOrderTime = jo.getLong(KEY_ORDER_TIME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PAYPreConsumeWares() {

	}

	@Override
	public String toString() {
		// Nine fields in a fixed order that fromString reads by index; changing the order or count
		// here needs the same change there.
		Object[] mNotes = new Object[] { mWaresId, mUserId, mServiceId,
				mUserName, mReminderTime, mTelephone, mOrderStatus, mOrderTime,
				mOutTradeNo };
		return TextUtils.join(SEPRATOR, mNotes);
	}

	/**
	 * Fields are parsed by index, and text fields are copied as they appear, with no conversion of
	 * "null" back to null. A missing position or a bad number stops parsing there, and the item is
	 * returned with the fields read so far.
	 */
	public static PAYPreConsumeWares fromString(String data) {
		PAYPreConsumeWares item = new PAYPreConsumeWares();
		try {
			String[] contents = TextUtils.split(data, SEPRATOR);
			item.mWaresId = Integer.parseInt(contents[0]);
			item.mUserId = Long.parseLong(contents[1]);
			item.mServiceId = Integer.parseInt(contents[2]);
			item.mUserName = contents[3];
			item.mReminderTime = contents[4];
			item.mTelephone = contents[5];
			item.mOrderStatus = Integer.parseInt(contents[6]);
			item.mOrderTime = Long.parseLong(contents[7]);
			item.mOutTradeNo = contents[8];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public int getOrderStatus() {
		return mOrderStatus;
	}

	public void setOrderStatus(int mOrderStatus) {
		this.mOrderStatus = mOrderStatus;
	}

	public long getOrderTime() {
		return mOrderTime;
	}

	public void setOrderTime(long mOrderTime) {
		this.mOrderTime = mOrderTime;
	}

	public String getOutTradeNo() {
		return mOutTradeNo;
	}

	public void setOutTradeNo(String mOutTradeNo) {
		this.mOutTradeNo = mOutTradeNo;
	}

	public String getReminderTime() {
		return mReminderTime;
	}

	public void setReminderTime(String mReminderTime) {
		this.mReminderTime = mReminderTime;
	}

	public int getServiceId() {
		return mServiceId;
	}

	public void setServiceId(int mServiceId) {
		this.mServiceId = mServiceId;
	}

	public String getTelephone() {
		return mTelephone;
	}

	public void setTelephone(String mTelephone) {
		this.mTelephone = mTelephone;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public int getWaresId() {
		return mWaresId;
	}

	public void setWaresId(int mWaresId) {
		this.mWaresId = mWaresId;
	}

}
