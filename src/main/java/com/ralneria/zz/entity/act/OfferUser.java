package com.ralneria.zz.entity.act;

/**
 * One row of an auction's bid history: bidder nickname, bid and "领先"/"出局".
 */
public class OfferUser {
	private int money;
	private String nikename;
	private String type;

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
