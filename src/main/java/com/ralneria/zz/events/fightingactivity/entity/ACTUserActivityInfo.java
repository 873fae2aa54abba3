/*
 * Groups an activity, its university list and a user record, with two public fields, mFlag and
 * mInfo, that callers read and write directly.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import android.text.TextUtils;

import java.util.List;

public class ACTUserActivityInfo {
	protected static final String SEPRATOR = "\t\t";
	private ACTActivity actActivity;
	private List<ACTUniversity> actUniversities;
	private ACTUser actUser;
	public boolean mFlag;
	public String mInfo;

	public ACTActivity getActActivity() {
		return actActivity;
	}

	public void setActActivity(ACTActivity actActivity) {
		this.actActivity = actActivity;
	}

	public List<ACTUniversity> getActUniversities() {
		return actUniversities;
	}

	public void setActUniversities(List<ACTUniversity> actUniversities) {
		this.actUniversities = actUniversities;
	}

	public ACTUser getActUser() {
		return actUser;
	}

	public void setActUser(ACTUser actUser) {
		this.actUser = actUser;
	}

	@Override
	public String toString() {
		// Each part is written by its own toString and joined with two tabs; a part that is null
		// appears as the text null.
		return TextUtils.join(SEPRATOR, new Object[] { actActivity,
				actUniversities, actUser });
	}
}
