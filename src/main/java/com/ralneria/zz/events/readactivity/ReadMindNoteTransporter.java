/*
 * Keeps ReadMindNote objects on a last-in, first-out stack; pop() returns the most recently pushed
 * note, or null when the stack is empty instead of throwing EmptyStackException, so a pushed null
 * cannot be told apart from an empty stack.
 */
package com.ralneria.zz.events.readactivity;

import com.ralneria.zz.events.readactivity.entity.ReadMindNote;

import java.util.Stack;

public class ReadMindNoteTransporter {

    private Stack<ReadMindNote> mFeeds;

    public ReadMindNoteTransporter() {
        mFeeds = new Stack<>();
    }

    public void push(ReadMindNote feed) {
        mFeeds.push(feed);
    }

    public ReadMindNote pop() {
        ReadMindNote ret = null;
        if (!mFeeds.isEmpty())
            ret = mFeeds.pop();
        return ret;
    }
}
