/*
 * Pairs a ReadUser with a list of ReadMindNote entries. Both start null until callers set them,
 * and the list is stored by reference, so later changes to it show through the getter.
 */
package com.ralneria.zz.events.readactivity.entity;

import java.util.List;

public class ReadUserDetailInfo {
    private List<ReadMindNote> readMindNoteList;
    private ReadUser readUser;


    public List<ReadMindNote> getReadMindNoteList() {
        return readMindNoteList;
    }

    public void setReadMindNoteList(List<ReadMindNote> readMindNoteList) {
        this.readMindNoteList = readMindNoteList;
    }

    public ReadUser getReadUser() {
        return readUser;
    }

    public void setReadUser(ReadUser readUser) {
        this.readUser = readUser;
    }
}
