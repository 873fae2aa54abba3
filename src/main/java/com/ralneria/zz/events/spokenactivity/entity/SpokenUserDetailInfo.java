/*
 * Groups one SpokenUser with a list of SpokenMindNote entries so both travel as a single result;
 * each stays null until its setter is called, and the list reference is stored as given.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import java.util.List;

public class SpokenUserDetailInfo {
	
	private List<SpokenMindNote> mSpokenMindNoteList;
	private SpokenUser mSpokenUser;
	
	public List<SpokenMindNote> getSpokenMindNoteList() {
		return mSpokenMindNoteList;
	}
	public void setSpokenMindNoteList(List<SpokenMindNote> spokenMindNoteList) {
		mSpokenMindNoteList = spokenMindNoteList;
	}
	public SpokenUser getSpokenUser() {
		return mSpokenUser;
	}
	public void setSpokenUser(SpokenUser spokenUser) {
		mSpokenUser = spokenUser;
	}

}
