/*
 * Holds lists of likers on a last-in, first-out stack, so one screen can push a list and another
 * pop it, getting null once the stack is empty.
 */
package com.ralneria.zz.globaldao;

import com.ralneria.zz.entity.ZZUser;

import java.util.List;
import java.util.Stack;

public final class FeedLikersTransporter {

	private Stack<List<ZZUser>> mLikersHolder = new Stack<List<ZZUser>>();
	
	public void push(List<ZZUser> newLikers){
		mLikersHolder.push(newLikers);
	}
	
	public List<ZZUser> pop(){
		if(!mLikersHolder.isEmpty())
			return mLikersHolder.pop();
		else
			return null;
	}
}
