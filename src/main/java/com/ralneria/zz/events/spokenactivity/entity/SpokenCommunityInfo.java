/*
 * Pairs one SpokenActivity with one SpokenUser; both stay null until their setters are called.
 */
package com.ralneria.zz.events.spokenactivity.entity;

public class SpokenCommunityInfo {
	private SpokenActivity mSpokenActivity;
	private SpokenUser mSpokenUser;

	public SpokenActivity getSpokenActivity() {
		return mSpokenActivity;
	}

	public void setSpokenActivity(SpokenActivity mSpokenActivity) {
		this.mSpokenActivity = mSpokenActivity;
	}

	public SpokenUser getSpokenUser() {
		return mSpokenUser;
	}

	public void setSpokenUser(SpokenUser mSpokenUser) {
		this.mSpokenUser = mSpokenUser;
	}
	
}
