/*
 * Caches habit community feeds in the LitePal LpCommunitySmall table, one batch per habit. save
 * replaces the cached rows of a habit, find rebuilds MindFeed objects for a habit in savetime
 * order, and the like and comment methods update each cached copy of a note found by its mid. One
 * lazily created instance is shared, and its methods are synchronized.
 */
package com.ralneria.zz.db.option;

import com.ralneria.zz.db.entity.LpCommunitySmall;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 小区数据操作类
 */
public class SmallMindOption {

	private static SmallMindOption mindOption = null;

	public static SmallMindOption getInstance() {
		if (mindOption == null) {
			mindOption = new SmallMindOption();
		}
		return mindOption;
	}

	private SmallMindOption() {
	}

	/**
	 * Returns false for a null or empty list. The habit id is read from the first feed only, so
	 * the list should hold feeds of a single habit. Only that habit's old rows are removed before
	 * the new batch is saved.
	 */
	public synchronized boolean save(List<MindFeed> mindFeeds) {
		boolean result = false;
		if (mindFeeds != null && mindFeeds.size() > 0) {
			List<LpCommunitySmall> smalls = new ArrayList<LpCommunitySmall>();
			//小区，就应该按习惯存，这样数据就是一致的
			DataSupport.deleteAll(LpCommunitySmall.class, "habitid = ?", String.valueOf(mindFeeds.get(0).getHabit().getId()));
			for (int i = 0; i < mindFeeds.size(); i++) {
				// Each row is built from the feed together with its list index i.
				LpCommunitySmall small = new LpCommunitySmall(mindFeeds.get(i), i);
				smalls.add(small);
			}
			if (smalls != null && smalls.size() > 0) {
				DataSupport.saveAll(smalls);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Rows come back ordered by savetime ascending; a habit with no cached rows gives an empty
	 * list, not null.
	 */
	public synchronized List<MindFeed> find(long habitId) {
		List<MindFeed> mindFeeds = new ArrayList<MindFeed>();

		List<LpCommunitySmall> smalls = null;
		smalls = DataSupport.where("habitid=?", String.valueOf(habitId)).
				order("savetime asc").find(LpCommunitySmall.class);
		if (smalls != null && smalls.size() > 0) {
			for (int i = 0; i < smalls.size(); i++) {
				mindFeeds.add(smalls.get(i).toMindFeed());
			}
		}

		return mindFeeds;
	}

	public synchronized boolean clearByHabit(long habitid) {
		DataSupport.deleteAll(LpCommunitySmall.class, "habitid=?", String.valueOf(habitid));
		return true;
	}

	/**
	 * Adds the like to every cached row with note mId, whatever habit the row belongs to; always
	 * returns true.
	 */
	public synchronized boolean addProps(Like like, long mId) {
		List<LpCommunitySmall> smalls = DataSupport.where("mid=?", String.valueOf(mId)).find(LpCommunitySmall.class);
		if (smalls != null && smalls.size() > 0) {
			for (int i = 0; i < smalls.size(); i++) {
				smalls.get(i).addLike(like, true);
			}
		}

		return true;
	}

	/**
	 * Calls removeLike on each cached copy of note mId; returns true even when no row matches.
	 */
	public synchronized boolean removeProps(long mId) {
		List<LpCommunitySmall> smalls = DataSupport.where("mid=?", String.valueOf(mId)).find(LpCommunitySmall.class);
		if (smalls != null && smalls.size() > 0) {
			for (int i = 0; i < smalls.size(); i++) {
				smalls.get(i).removeLike(true);
			}
		}

		return true;
	}

	/**
	 * Adds the comment to each cached copy of note mId, across all habits.
	 */
	public synchronized boolean addComments(Comment comment, long mId) {
		List<LpCommunitySmall> smalls = DataSupport.where("mid=?", String.valueOf(mId)).find(LpCommunitySmall.class);
		if (smalls != null && smalls.size() > 0) {
			for (int i = 0; i < smalls.size(); i++) {
				smalls.get(i).addComment(comment, true);
			}
		}

		return true;
	}

	/**
	 * Removes comment commentId from each cached copy of note mId; returns true even when no row
	 * matches.
	 */
	public synchronized boolean removeComments(long mId, long commentId) {
		List<LpCommunitySmall> smalls = DataSupport.where("mid=?", String.valueOf(mId)).find(LpCommunitySmall.class);
		if (smalls != null && smalls.size() > 0) {
			for (int i = 0; i < smalls.size(); i++) {
				smalls.get(i).removeComment(commentId, true);
			}
		}

		return true;
	}
}
