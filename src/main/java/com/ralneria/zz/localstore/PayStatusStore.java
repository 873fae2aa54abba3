/*
 * Records payment order numbers, ids, per-order paid flags and a payment source in one preferences
 * file, reached through a single lazily created instance. The instance opens the file once when
 * constructed and keeps that handle for every call. Several getters fall back to the orderNo field
 * when their key is unset. The paid-status methods use the current order number itself as the key,
 * so each order number gets its own flag.
 */
package com.ralneria.zz.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneria.zz.ZZApplication;

/**
 * 支付状态本地存储
 */
public class PayStatusStore {
	/**
	 * Private, so getPay is the only way to obtain an instance.
	 */
	private PayStatusStore() {
	};

	// 初始化实例
	private static PayStatusStore payStatus = null;

	// 初始化第一次订单号
	private String orderNo = "001";

	/**
	 * Opened during construction, so ZZApplication.getContext must already return a context when
	 * getPay is first called.
	 */
	private SharedPreferences preferences = getPref();
	private static final String PAY_STATUS = "Pay_Status";

	private static final String PAY_FROM = "Pay_From";
	private static final String ACTIVITY_ID = "Activity_Id";
	private static final String BAIL_ORDER_NO = "Bail_Order_No";
	private static final String AUCTION_ID = "Auction_Id";
	private static final String AUCTION_ORDER_NO = "Auction_Order_No";
	private static final String CONTRACT_ORDER_NO = "contract_order_no";

	private static final String BANG_SECURITY_DEPOSIT_ORDER_NO = "bang_security_deposit_order_no";
	private static final String BANG_PURCHASING_SERVICES_ORDER_NO = "bang_purchasing_services_order_no";
	private static final String BANG_REWARD_ORDER_NO = "bang_reward_order_no";
	private static final String RECHARGE_ORDER_NO = "recharge_order_no";
	private static final String READ_ORDER_NO = "read_order_no";

	private static final String KEY_BANG_ID = "key_bang_id";

	// 返回实例
	public static PayStatusStore getPay() {

		// The lock is taken only while no instance exists; the second check stops two threads that
		// both saw null from each making an instance.
		if (payStatus == null) {
			synchronized (PayStatusStore.class) {
				if (payStatus == null) {
					payStatus = new PayStatusStore();
				}
			}
		}

		return payStatus;
	}

	// 活动ID
	public void setActivityId(int activityId) {
		preferences.edit().putInt(ACTIVITY_ID, activityId).apply();
	}

	public int getActivityId() {
		return preferences.getInt(ACTIVITY_ID, 0);
	}

	// 保证金支付状态
	public void setBailPayStatus(boolean isPay) {
		// The key is the current bail order number, so the flag belongs to that order only; with
		// none saved the key is the string "001".
		preferences.edit().putBoolean(getBailOrderNo(), isPay).apply();
	}

	public boolean getBailPayStatus() {
		// After the bail order number changes, this reads a different key, which stays false until
		// set.
		return preferences.getBoolean(getBailOrderNo(), false);
	}

	// 拍卖支付状态
	public void setAuctionPayStatus(boolean isPay) {
		// Keyed by getAuctionOrderNo, which falls back to the orderNo field.
		preferences.edit().putBoolean(getAuctionOrderNo(), isPay).apply();
	}

	public boolean getAuctionPayStatus() {
		return preferences.getBoolean(getAuctionOrderNo(), false);
	}

	// 拍卖ID
	public void setAuctionId(int id) {
		preferences.edit().putInt(AUCTION_ID, id).apply();
	}

	public int getAuctionId() {
		return preferences.getInt(AUCTION_ID, 0);
	}

	// 保证金订单号
	public void setBailOrderNo(String orderNo) {
		preferences.edit().putString(BAIL_ORDER_NO, orderNo).apply();
	}

	public String getBailOrderNo() {
		return preferences.getString(BAIL_ORDER_NO, "001");
	}

	/**
	 * Returns the shared handle, so callers can read or edit any key in this file.
	 */
	public SharedPreferences getPreferences() {
		return preferences;
	}

	// 拍卖的订单号
	public void setAuctionOrderNo(String orderNo) {
		// Also updates the in-memory orderNo, which the other order-number getters use as their
		// fallback. After this call an unset recharge or contract number reads as this auction
		// number.
		this.orderNo = orderNo;
		preferences.edit().putString(AUCTION_ORDER_NO, this.orderNo).apply();
	}

	public String getAuctionOrderNo() {
		// Falls back to orderNo, which is "001" until setAuctionOrderNo runs on this instance.
		return preferences.getString(AUCTION_ORDER_NO, orderNo);
	}

	// 充值的订单号
	public void setRechargeOrderNo(String orderNo) {
		preferences.edit().putString(RECHARGE_ORDER_NO, orderNo).apply();
	}

	public String getRechargeOrderNo() {
		return preferences.getString(RECHARGE_ORDER_NO, orderNo);
	}

	/**
	 * 保证金
	 */
	public void setBangSecurityDepositOrderNo(String orderNo) {
		preferences.edit().putString(BANG_SECURITY_DEPOSIT_ORDER_NO, orderNo)
				.apply();
	}

	public String getBangSecurityDepositOdrderNo() {
		return preferences.getString(BANG_SECURITY_DEPOSIT_ORDER_NO, orderNo);
	}

	/**
	 * 购买服务
	 */
	public void setBangPurchasingServicesOrderNo(String orderNo) {
		preferences.edit()
				.putString(BANG_PURCHASING_SERVICES_ORDER_NO, orderNo).apply();
	}

	public String getBangPurchasingServicesOrderNo() {
		return preferences.getString(BANG_PURCHASING_SERVICES_ORDER_NO,
				orderNo);
	}

	/**
	 * 打赏
	 */
	public void setBangReWardOrderNo(String orderNo) {
		preferences.edit().putString(BANG_REWARD_ORDER_NO, orderNo).apply();
	}

	public String getBangReWardOrderNo() {
		return preferences.getString(BANG_REWARD_ORDER_NO, orderNo);
	}

	public void setReadOrderNo(String tradeNo) {
		preferences.edit().putString(READ_ORDER_NO, tradeNo).apply();
	}

	public String getReadOrderNo() {
		return preferences.getString(READ_ORDER_NO, orderNo);
	}

	public void setBangId(int bangId) {
		preferences.edit().putInt(KEY_BANG_ID, bangId).apply();
	}

	public int getBangId() {
		return preferences.getInt(KEY_BANG_ID, 0);
	}

	// 契约的订单号
	public void setContractPay(String tradeNo) {
		preferences.edit().putString(CONTRACT_ORDER_NO, tradeNo).apply();
	}

	public String getContractPay() {
		return preferences.getString(CONTRACT_ORDER_NO, orderNo);
	}

	private SharedPreferences getPref() {
		return ZZApplication.getContext().getSharedPreferences(PAY_STATUS,
				Context.MODE_PRIVATE);
	}

	// 清空状态
	public void clearPayStatus() {
		// Removes every key, including the per-order flags keyed by order number; the in-memory
		// orderNo is not reset.
		preferences.edit().clear().apply();
	}

	/**
	 * 记录支付来源
	 */
	public void setPayFrom(String tag) {
		preferences.edit().putString(PAY_FROM, tag).apply();
	}

	public String getPayFrom() {
		// Returns an empty string, not null, when no source is set; getData uses the same default.
		return preferences.getString(PAY_FROM, "");
	}

	/**
	 * 移除支付来源
	 */
	public void romePayFrom() {
		preferences.edit().remove(PAY_FROM).apply();
	}

	/**
	 * Writes under any key the caller chooses, in the same file as the fixed keys and the
	 * per-order flags.
	 */
	public void saveData(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String getData(String key) {
		return preferences.getString(key, "");
	}
}
