/*
 * Holds one purchase order parsed from a JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor reads the keys in a fixed sequence. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.ralneria.zz.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderForm implements Parcelable {

	private final static String KEY_NUM = "num";
	private final static String KEY_ORDER_TIME = "order_time";
	private final static String KEY_OUT_TRADE_NO = "out_trade_no";
	private final static String KEY_PRICE = "price";
	private final static String KEY_STATUS = "status";
	private final static String KEY_USER_ID = "user_id";
	private final static String KEY_WARES_ID = "wares_id";
	private final static String KEY_WARES_TITLE = "wares_title";
	private final static String KEY_ORDER_IMAGE = "order_image";


	private int mNum;
	private long mOrderTime;
	private String mTradeNo;
	private String mPrice;
	private int mStatus;
	private long mUserId;
	private int mWaresId;
	private String mWaresTitle;
	private String mOrderImage;

	/**
	 * num, order_time, out_trade_no, price, status and wares_title are required, while
	 * order_image, user_id and wares_id are optional. At the first missing or mistyped required
	 * key the exception is logged and every later field keeps its default. A missing num therefore
	 * leaves all fields unset.
	 */
	public OrderForm(JSONObject jobj) {
		try {
			mNum = jobj.getInt(KEY_NUM);
			if(jobj.has(KEY_ORDER_IMAGE)){
				mOrderImage = jobj.getString(KEY_ORDER_IMAGE);
			}
			mOrderTime = jobj.getLong(KEY_ORDER_TIME);
			mTradeNo = jobj.getString(KEY_OUT_TRADE_NO);
			// The price is kept as the server's string and is not parsed into a number.
			mPrice = jobj.getString(KEY_PRICE);
			mStatus = jobj.getInt(KEY_STATUS);
			if(jobj.has(KEY_USER_ID)){
				mUserId = jobj.getLong(KEY_USER_ID);
			}
			if(jobj.has(KEY_WARES_ID)){
				mWaresId = jobj.getInt(KEY_WARES_ID);
			}
			mWaresTitle = jobj.getString(KEY_WARES_TITLE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads num, image, time, trade number, price, status, user id, wares id and title in that
	 * order. Any change here must be mirrored in writeToParcel, or fields will receive each
	 * other's values.
	 */
	protected OrderForm(Parcel in) {
		mNum = in.readInt();
		mOrderImage = in.readString();
		mOrderTime = in.readLong();
		mTradeNo = in.readString();
		mPrice = in.readString();
		mStatus = in.readInt();
		mUserId = in.readLong();
		mWaresId = in.readInt();
		mWaresTitle = in.readString();
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		mNum = num;
	}

	public long getOrderTime() {
		return mOrderTime;
	}

	public void setOrderTime(long orderTime) {
		mOrderTime = orderTime;
	}

	public String getTradeNo() {
		return mTradeNo;
	}

	public void setTradeNo(String tradeNo) {
		mTradeNo = tradeNo;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long userId) {
		mUserId = userId;
	}

	public int getWaresId() {
		return mWaresId;
	}

	public void setWaresId(int waresId) {
		mWaresId = waresId;
	}

	public String getWaresTitle() {
		return mWaresTitle;
	}

	public void setWaresTitle(String wareTitle) {
		mWaresTitle = wareTitle;
	}

	public String getOrderImage() {
		return mOrderImage;
	}

	/**
	 * Required by Parcelable to rebuild single orders and arrays of orders from a Parcel.
	 */
	public static final Creator<OrderForm> CREATOR = new Creator<OrderForm>() {
		@Override
		public OrderForm createFromParcel(Parcel in) {
			return new OrderForm(in);
		}

		@Override
		public OrderForm[] newArray(int size) {
			return new OrderForm[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Uses the same order as the Parcel constructor. writeString accepts null, so an order
		// without an image still round-trips.
		dest.writeInt(mNum);
		dest.writeString(mOrderImage);
		dest.writeLong(mOrderTime);
		dest.writeString(mTradeNo);
		dest.writeString(mPrice);
		dest.writeInt(mStatus);
		dest.writeLong(mUserId);
		dest.writeInt(mWaresId);
		dest.writeString(mWaresTitle);
	}
}
