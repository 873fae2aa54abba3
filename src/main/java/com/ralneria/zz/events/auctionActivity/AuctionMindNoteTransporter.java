/*
 * Keeps mind notes on a stack, so pop hands back the most recently pushed one first.
 */
package com.ralneria.zz.events.auctionActivity;

import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;

import java.util.Stack;

public class AuctionMindNoteTransporter {
    private Stack<AuctionMindNote> mFeeds = new Stack<AuctionMindNote>();

    public void push(AuctionMindNote mindNote) {
        mFeeds.push(mindNote);
    }

    public AuctionMindNote pop() {
        // An empty stack yields null instead of throwing.
        return !mFeeds.isEmpty() ? mFeeds.pop() : null;
    }
}
