/*
 * Groups an ACTUser with a list of ACTMindNote and a list of ACTUniversity entries. The setters
 * store the given references and the getters return them, with no parsing or copying here.
 */
package com.ralneria.zz.events.fightingactivity.entity;

import java.util.List;

public class ACTMindFeed {
    private ACTUser mUser;
    private List<ACTMindNote> mListMindNotes;
    private List<ACTUniversity> mListUniversities;

    public ACTUser getUser() {
        return mUser;
    }

    public void setUser(ACTUser user) {
        mUser = user;
    }

    public List<ACTMindNote> getListMindNotes() {
        return mListMindNotes;
    }

    public void setListMindNotes(List<ACTMindNote> listMindNotes) {
        mListMindNotes = listMindNotes;
    }

    public List<ACTUniversity> getListUniversities() {
        return mListUniversities;
    }

    public void setListUniversities(List<ACTUniversity> listUniversities) {
        mListUniversities = listUniversities;
    }
}
