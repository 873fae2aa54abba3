/*
 * Last-in-first-out holder of ACTMindNote objects: push adds on top, and pop returns the most
 * recently pushed one, or null when empty.
 */
package com.ralneria.zz.fightingactivity;

import com.ralneria.zz.fightingactivity.entity.ACTMindNote;

import java.util.Stack;

public final class ACTMindNoteTransporter {
	private Stack<ACTMindNote>	mFeeds;
	
	public ACTMindNoteTransporter() {
		mFeeds = new Stack<ACTMindNote>();
	}
	
	public void push(ACTMindNote mf) {
		mFeeds.push(mf);
	}
	
	public ACTMindNote pop() {
		return !mFeeds.isEmpty() ? mFeeds.pop() : null;
	}
	
}
