/*
 * Keeps SpokenMindNote objects on a last-in, first-out stack, so one screen can push a note and
 * another can take the newest back.
 */
package com.ralneria.zz.events.spokenactivity;

import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;

import java.util.Stack;

public class SpokenMindNoteTransporter {
    private Stack<SpokenMindNote> mFeeds = new Stack<SpokenMindNote>();

    public void push(SpokenMindNote feed) {
        mFeeds.push(feed);
    }

    /**
     * Removes and returns the most recently pushed note, or returns null when the stack is empty
     * instead of letting Stack throw EmptyStackException.
     */
    public SpokenMindNote pop() {
        if (!mFeeds.isEmpty()) {
            return mFeeds.pop();
        }
        return null;
    }
}
