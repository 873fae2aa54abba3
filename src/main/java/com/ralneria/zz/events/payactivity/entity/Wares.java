/*
 * Describes one purchasable item, built empty or from a server JSON object, and Serializable so it
 * can be stored or passed whole. The JSON constructor overwrites a field only when its key holds a
 * non-null value, so the initializers act as defaults: serviceId 1, accessComment 0, waresPrice
 * 1000 and wareType 0 remain unless changed. serviceId and wareType are never read from JSON here;
 * wareType changes only through its setter and serviceId only by assigning the public field.
 */
package com.ralneria.zz.events.payactivity.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Wares implements Serializable {
	public int serviceId = 1;
	public int accessComment = 0;
	public double waresPrice = 1000;
	private int isShow;
	private int wareType = 0;
	
	public long waresId;
	public String waresImage;
	public int remainNum;
	private String pubDesc;
	private String pubName;
	private String titleName;
	public String urlTitle;
	public String waresDesc;
	private String mOutTradeNo;
	private String serviceUrl;
	public int isPurchase;
	private String declareDesc;

	private static final String TITLE_NAME = "title_name";
	private static final String DECLARE_DESC = "declare_desc";
	private static final String ACCESS_COMMENT = "access_comment";
	private static final String SERVICE_URL = "service_url";
	private static final String IS_PURCHASE = "is_purchase";
	private static final String IS_SHOW = "is_show";
	private static final String PUB_DESC = "pub_desc";
	private static final String PUB_NAME = "pub_name";
	private static final String URL_TITLE = "url_title";
	private static final String REMAIN_NUM = "remain_num";
	private static final String WARES_DESC = "wares_desc";
	private static final String WARES_IMAGE = "wares_image";
	private static final String WARES_PRICE = "wares_price";
	private static final String WARES_ID = "wares_id";
	private static final String WARES_NO = "out_trade_no";

	/**
	 * Leaves every field at its initializer or Java default for callers to fill through the public
	 * fields and setters.
	 */
	public Wares() {
	}

	/**
	 * Each key is checked with isNull, which covers both an absent key and JSON null; a present
	 * value of the wrong type throws, and the catch leaves all later keys unread.
	 */
	public Wares(JSONObject jo) {
		try {
			if (!jo.isNull(WARES_ID)) {
				waresId = jo.getLong(WARES_ID);
			}
			if (!jo.isNull(ACCESS_COMMENT)) {
				accessComment = jo.getInt(ACCESS_COMMENT);
			}
			if (!jo.isNull(IS_PURCHASE)) {
				isPurchase = jo.getInt(IS_PURCHASE);
			}
			if (!jo.isNull(IS_SHOW)) {
				isShow = jo.getInt(IS_SHOW);
			}
			if (!jo.isNull(PUB_DESC)) {
				pubDesc = jo.getString(PUB_DESC);
			}
			if (!jo.isNull(PUB_NAME)) {
				pubName = jo.getString(PUB_NAME);
			}
			if (!jo.isNull(REMAIN_NUM)) {
				remainNum = jo.getInt(REMAIN_NUM);
			}
			if (!jo.isNull(SERVICE_URL)) {
				serviceUrl = jo.getString(SERVICE_URL);
			}
			if (!jo.isNull(TITLE_NAME)) {
				titleName = jo.getString(TITLE_NAME);
			}
			if (!jo.isNull(URL_TITLE)) {
				urlTitle = jo.getString(URL_TITLE);
			}
			if (!jo.isNull(WARES_DESC)) {
				waresDesc = jo.getString(WARES_DESC);
			}
			if (!jo.isNull(WARES_IMAGE)) {
				waresImage = jo.getString(WARES_IMAGE);
			}
			// For example, with no wares_price in the JSON the price stays at the 1000 default.
			if (!jo.isNull(WARES_PRICE)) {
				waresPrice = jo.getDouble(WARES_PRICE);
			}
			if (!jo.isNull(WARES_NO)) {
				mOutTradeNo = jo.getString(WARES_NO);
			}
			if (!jo.isNull(DECLARE_DESC)) {
				declareDesc = jo.optString(DECLARE_DESC);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getWareType() {
		return wareType;
	}

	public void setWareType(int wareType) {
		this.wareType = wareType;
	}

	public String getPubDesc() {
		return pubDesc;
	}

	public void setPubDesc(String pubDesc) {
		this.pubDesc = pubDesc;
	}

	public String getUrlTitle() {
		return urlTitle;
	}

	public String getWaresDesc() {
		return waresDesc;
	}

	public void setWaresDesc(String waresDesc) {
		this.waresDesc = waresDesc;
	}

	public String getWaresImage() {
		return waresImage;
	}

	public int getRemainNum() {
		return remainNum;
	}

	public double getWaresPrice() {
		return waresPrice;
	}

	public void setWaresPrice(double waresPrice) {
		this.waresPrice = waresPrice;
	}

	public int getAccessComment() {
		return accessComment;
	}

	public long getWaresId() {
		return waresId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getOutTradeNo() {
		return mOutTradeNo;
	}

	public void setOutTradeNo(String mOutTradeNo) {
		this.mOutTradeNo = mOutTradeNo;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getPubName() {
		return pubName;
	}

	public void setPubName(String pubName) {
		this.pubName = pubName;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public void setWaresId(long waresId) {
		this.waresId = waresId;
	}

	public String getDeclareDesc() {
		return declareDesc;
	}

	@Override
	public String toString() {
		// Lists seven fields, each label following the previous value directly; pubName,
		// titleName, serviceUrl, isShow, isPurchase, declareDesc and the trade number are left
		// out.
		return "Wares[urlTitle=" + urlTitle + "waresDesc=" + waresDesc
				+ "waresImage=" + waresImage + "remainNum=" + remainNum
				+ "waresPrice=" + waresPrice + "accessComment="
				+ accessComment + "waresId=" + waresId + "serviceId="
				+ serviceId + "]";
	}
}
