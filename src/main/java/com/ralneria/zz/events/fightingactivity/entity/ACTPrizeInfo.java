/*
 * Pairs an ACTActivity with an ACTUser as a plain holder; both references stay null until their
 * setters are called.
 */
package com.ralneria.zz.events.fightingactivity.entity;

public class ACTPrizeInfo {
	private ACTActivity actActivity;
	private ACTUser actUser;

	public ACTActivity getActActivity() {
		return actActivity;
	}

	public void setActActivity(ACTActivity actActivity) {
		this.actActivity = actActivity;
	}

	public ACTUser getActUser() {
		return actUser;
	}

	public void setActUser(ACTUser actUser) {
		this.actUser = actUser;
	}

}
