/*
 * Holds ACTMindNote objects in last-in-first-out order; pop returns the most recently pushed note,
 * or null once none remain.
 */
package com.ralneria.zz.events.fightingactivity;

import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;

import java.util.Stack;

public final class ACTMindNoteTransporter {
    private Stack<ACTMindNote> mFeeds = new Stack<ACTMindNote>();

    public void push(ACTMindNote feed) {
        mFeeds.push(feed);
    }

    public ACTMindNote pop() {
        if (!mFeeds.isEmpty())
            return mFeeds.pop();
        return null;
    }
}
