/*
 * Describes one ranked area: an image, a count and a province name, parsed from JSON and editable
 * through setters.
 */
package com.ralneria.zz.events.auctionActivity.entity.gameresult;

import org.json.JSONObject;

public class SortArea {
	private static final String KEY_IMAGE="image";
	private static final String KEY_NUM="num";
	private static final String KEY_PROVINCE_NAME="province_name";
	private String sortImage;
	private int num;
	private String provinceName;
	/**
	 * Every key is read with opt, so a missing key gives an empty string or 0 instead of an
	 * exception.
	 */
	public SortArea(JSONObject jo){
		sortImage=jo.optString(KEY_IMAGE);
		num=jo.optInt(KEY_NUM);
		provinceName=jo.optString(KEY_PROVINCE_NAME);
	}
	public String getSortImage() {
		return sortImage;
	}
	public void setSortImage(String sortImage) {
		this.sortImage = sortImage;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

}
