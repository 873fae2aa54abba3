/*
 * A last-in, first-out holder for mind notes; pop returns the most recently pushed note, or null
 * once it is empty.
 */
package com.ralneria.zz.events.payactivity;

import com.ralneria.zz.events.payactivity.entity.PAYMindNote;

import java.util.Stack;

public final class PAYMindNoteTransporter {

	private Stack<PAYMindNote> mFeeds;

	public PAYMindNoteTransporter() {
		mFeeds = new Stack<PAYMindNote>();
	}

	public void push(PAYMindNote payMindNote) {
		mFeeds.push(payMindNote);
	}

	public PAYMindNote pop() {
		return mFeeds.isEmpty() ? null : mFeeds.pop();
	}
}
