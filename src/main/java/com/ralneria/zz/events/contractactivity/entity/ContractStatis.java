/*
 * Plain holder for one contract's totals: an id, a money total and a user count, each read and set
 * through its own accessor.
 */
package com.ralneria.zz.events.contractactivity.entity;

public class ContractStatis {

	private int pactId;
	/**
	 * Kept as a String, so nothing here parses or adds money.
	 */
	private String moneyTotal;
	private int userTotal;

	public int getPactId() {
		return pactId;
	}

	public void setPactId(int pactId) {
		this.pactId = pactId;
	}

	public String getMoneyTotal() {
		return moneyTotal;
	}

	public void setMoneyTotal(String moneyTotal) {
		this.moneyTotal = moneyTotal;
	}

	public int getUserTotal() {
		return userTotal;
	}

	public void setUserTotal(int userTotal) {
		this.userTotal = userTotal;
	}
}
