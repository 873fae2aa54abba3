/*
 * Groups the three parts of one fighting-activity response, a list of universities, the activity
 * itself and the user, so they travel together as one object. Each setter stores the given
 * reference as is and each getter returns it unchanged, with null allowed.
 */
package com.ralneria.zz.entity;

import com.ralneria.zz.events.fightingactivity.entity.ACTActivity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUser;

import java.util.List;

public class ACTResult {

	private List<ACTUniversity> actUniversityList;
	private ACTActivity actActivity;
	private ACTUser actUser;
	
	public List<ACTUniversity> getActUniversityList() {
		return actUniversityList;
	}
	public void setActUniversityList(List<ACTUniversity> actUniversityList) {
		this.actUniversityList = actUniversityList;
	}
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
