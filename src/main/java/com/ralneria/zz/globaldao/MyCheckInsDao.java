package com.ralneria.zz.globaldao;

import com.ralneria.zz.entity.checkin.RichCheckIn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Global cache of the check-ins of each habit, keyed by habit id.
 */

public final class MyCheckInsDao {

	private Map<Long, Map<Integer, RichCheckIn>> mAllCheckIns = new HashMap<Long, Map<Integer, RichCheckIn>>();

	public boolean hasCheckIns(Long habitId) {
		return mAllCheckIns.containsKey(habitId);
	}

	public Map<Integer, RichCheckIn> getHabitCheckIns(Long habitId) {
		// The first lookup of an unknown habit stores an empty map, so hasCheckIns is true from
		// then on.
		if (!mAllCheckIns.containsKey(habitId)) {
			Map<Integer, RichCheckIn> checkIns = new HashMap<Integer, RichCheckIn>();
			mAllCheckIns.put(habitId, checkIns);
		}
		return mAllCheckIns.get(habitId);
	}

	/**
	 * Any map already held for this habit is replaced by an empty one.
	 */
	public void addHabitCheckIns(long habitId) {
		if (mAllCheckIns != null) {
			Map<Integer, RichCheckIn> checkIns = new HashMap<Integer, RichCheckIn>();
			mAllCheckIns.put(habitId, checkIns);
		}
	}

	public synchronized void removeHabitCheckIns(Long habitId) {
		if (mAllCheckIns.containsKey(habitId)) {
			mAllCheckIns.remove(habitId);
		}
	}

	/**
	 * Replaces the cached check-in that has the same id as the given one.
	 * 
	 * @param habitId
	 * @param newCheckIn
	 * @return The number of checked entries visited up to and including the
	 *         replaced one, or 0 if nothing was replaced
	 */
	public synchronized int updateHabitCheckIn(Long habitId, RichCheckIn newCheckIn) {
		int count = 0;
		if (mAllCheckIns.containsKey(habitId)) {
			Map<Integer, RichCheckIn> checkIns = mAllCheckIns.get(habitId);
			Set<Integer> positions = checkIns.keySet();
			Integer pos = null;
			for (Iterator<Integer> itr = positions.iterator(); itr.hasNext();) {
				pos = itr.next();
				// Only entries with a non-zero check-in type are counted, and only those visited
				// before the match.
				if (checkIns.get(pos).getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN) {
					count++;
				}
				// Returning right after the swap keeps the key-set iterator from stepping on after
				// the map has changed.
				if (checkIns.get(pos).getId() == newCheckIn.getId()) {
					checkIns.remove(pos);
					checkIns.put(pos, newCheckIn);
					return count;
				}
			}
		}
		return 0;
	}

	public void recycle() {
		if (!mAllCheckIns.isEmpty()) {
			mAllCheckIns.clear();
		}
	}

}
