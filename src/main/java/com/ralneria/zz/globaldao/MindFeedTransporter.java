/*
 * Passes MindFeed objects through a last-in, first-out stack; pop returns the most recent push, or
 * null when the stack is empty.
 */
package com.ralneria.zz.globaldao;

import com.ralneria.zz.entity.mindnote.MindFeed;

import java.util.Stack;

public final class MindFeedTransporter {

	private Stack<MindFeed> mFeeds = new Stack<MindFeed>();
	
	public void push(MindFeed newFeed){
		mFeeds.push(newFeed);
	}
	
	public MindFeed pop(){
		if(!mFeeds.isEmpty())
			return mFeeds.pop();
		else
			return null;
	}
}
