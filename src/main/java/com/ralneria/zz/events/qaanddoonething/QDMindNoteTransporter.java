/*
 * Holds QDMindNote objects in a last-in-first-out stack so one screen can hand a note to the next;
 * pop returns null when empty.
 */
package com.ralneria.zz.events.qaanddoonething;

import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;

import java.util.Stack;

public final class QDMindNoteTransporter {
    private Stack<QDMindNote> mFeeds = new Stack<QDMindNote>();

    public void push(QDMindNote note) {
        mFeeds.push(note);
    }

    public QDMindNote pop() {
        if (!mFeeds.isEmpty()) {
            return mFeeds.pop();
        }
        return null;
    }
}
