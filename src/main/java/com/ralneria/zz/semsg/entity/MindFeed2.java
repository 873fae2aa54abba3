/*
 * Groups one feed entry: a note, its habit, the users who liked it, its comments and the author.
 * All parts are passed in at construction, and each can be replaced through its setter. Lists are
 * stored and returned as the same references, so a change a caller makes to a returned list shows
 * up in this feed.
 */
package com.ralneria.zz.semsg.entity;

import java.util.List;

/**
 * feed
 */
public class MindFeed2 {
    private MindNote2 mMindNote;
    private MindHabit mMindHabit;
    private List<MindProp> mMindPropList;
    private List<MindComment> mMindCommentList;
    private MindUser mMindUser;
    public MindFeed2(MindNote2 mindNote, MindHabit mindHabit, List<MindProp> mindPropList, List<MindComment> mindCommentList, MindUser mindUser) {
        mMindNote = mindNote;
        mMindHabit = mindHabit;
        mMindPropList = mindPropList;
        mMindCommentList = mindCommentList;
        mMindUser = mindUser;
    }

    public MindNote2 getMindNote() {
        return mMindNote;
    }

    public void setMindNote(MindNote2 mindNote) {
        mMindNote = mindNote;
    }

    public MindHabit getMindHabit() {
        return mMindHabit;
    }

    public void setMindHabit(MindHabit mindHabit) {
        mMindHabit = mindHabit;
    }

    public List<MindProp> getMindPropList() {
        return mMindPropList;
    }

    public void setMindPropList(List<MindProp> mindPropList) {
        mMindPropList = mindPropList;
    }

    public List<MindComment> getMindCommentList() {
        return mMindCommentList;
    }

    public void setMindCommentList(List<MindComment> mindCommentList) {
        mMindCommentList = mindCommentList;
    }

    public MindUser getMindUser() {
        return mMindUser;
    }

    public void setMindUser(MindUser mindUser) {
        mMindUser = mindUser;
    }

    /**
     * Each part prints through its own toString. The entity classes shown here do not override it,
     * so they appear as class name and hash, and null parts print as null.
     */
    @Override
    public String toString() {
        return "MindFeed2{" +
                "mMindNote=" + mMindNote +
                ", mMindHabit=" + mMindHabit +
                ", mMindPropList=" + mMindPropList +
                ", mMindCommentList=" + mMindCommentList +
                ", mMindUser=" + mMindUser +
                '}';
    }
}
