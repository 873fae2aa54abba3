/*
 * Hands DoubleMindNote objects from one holder to another in last-in, first-out order, kept on a
 * single Stack.
 */
package com.ralneria.zz.events.doublehundredactivity;

import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;

import java.util.Stack;

public final class DoubleMindNoteTransporter {
    private Stack<DoubleMindNote> mFeeds = new Stack<>();

    public void push(DoubleMindNote feed) {
        mFeeds.push(feed);
    }

    public DoubleMindNote pop() {
        // An empty stack yields null instead of EmptyStackException, so callers must null-check
        // the result.
        return !mFeeds.isEmpty() ? mFeeds.pop() : null;
    }
}
