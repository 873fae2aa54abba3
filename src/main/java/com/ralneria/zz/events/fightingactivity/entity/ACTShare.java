/*
 * Reads a university name and an activity name from a JSON object into fields that subclasses can
 * also reach. Both keys are required and are read in order. A missing university_name leaves both
 * fields null, while a missing activity_name keeps the university name; either failure is only
 * printed.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import org.json.JSONObject;

public class ACTShare {

	private static final String KEY_UNIVERSITY_NAME = "university_name";
	private static final String KEY_ACTIVITY_NAME = "activity_name";

	protected String mUniversityName;
	protected String mActivityName;

	public ACTShare(JSONObject jo) {
		try {
			mUniversityName = jo.getString(KEY_UNIVERSITY_NAME);
			mActivityName = jo.getString(KEY_ACTIVITY_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getActivityName() {
		return mActivityName;
	}

	public void setActivityName(String activityName) {
		this.mActivityName = activityName;
	}

	public String getUniversityName() {
		return mUniversityName;
	}

	public void setUniversityName(String universityName) {
		this.mUniversityName = universityName;
	}
}
