/*
 * Keeps one habit's check-ins in a map keyed by day index, which is the number of days between the
 * habit's joining time and the check-in time, with the current day at index mHasJoinedDays. The
 * constructor anchors a base index and base time and fills missing day slots with entries built
 * from only user, habit and time; every query then skips entries whose type is TYPE_NOT_CHECK_IN,
 * so real check-ins and empty slots sit side by side. addCheckIns merges server pages, addCheckIn
 * and cancelCheckIn edit single days and keep the MyHabit holder's last check-in and count in
 * step, and the remaining methods derive streaks, totals, weekly counts and date lists from the
 * map. The map is the one the caller passed in and is changed in place.
 */
package com.ralneria.zz.entity.checkin;

import android.annotation.SuppressLint;

import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.Timestamp;
import com.ralneria.zz.util.ZZTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInManager {
	private MyHabit mHabitHolder;
	/**
	 * The caller's map object itself, so every put and remove here is also seen by the caller.
	 */
	private Map<Integer, RichCheckIn> mCheckInMap;

	private boolean mHasSetBase = false;
	private boolean mDayLast = false; // 是否将时间戳调整为当日最后时刻

	private Long mUserId;
	private Long mHabitId;

	public int mHasJoinedDays; // 已经加入的天数

	/**
	 * mBaseCheckInIndex and mBaseCheckInTime are the anchor from which addUncheckInItem computes
	 * the time of each empty slot.
	 */
	private int mBaseCheckInIndex;
	private long mBaseCheckInTime;

	private static final String TAG = CheckInManager.class.getSimpleName();
	/**
	 * A day can be checked only if it lies fewer than this many days before today; see
	 * isCheckable.
	 */
	private static final int CHECKABLE_MAX_INTERVAL = 7;
	/**
	 * Page size: a batch with fewer entries than this is taken as the last page, and empty slots
	 * are then filled down to day 1.
	 */
	private static final int LOAD_CHECK_IN_LIST_NUM = 10;

	/**
	 * init runs last because it needs the holder, map, user id and habit id already set;
	 * ZZUser.getMe() must return a user here.
	 */
	public CheckInManager(MyHabit habit, Map<Integer, RichCheckIn> checkInMap) {
		this.mHabitHolder = habit;
		this.mCheckInMap = checkInMap;
		this.mHasSetBase = false;
		this.mUserId = ZZUser.getMe().getId();
		this.mHabitId = mHabitHolder.getId();

		init();
	}

	/**
	 * Picks the base for the empty slots from the habit's last check-in and decides how far back
	 * to fill.
	 */
	private void init() {
		long joiningTime = mHabitHolder.getJoiningTime();
		long now = Timestamp.getCurrentTimestamp();

		mHasJoinedDays = Timestamp.daysBetween(joiningTime, now);

		Long mLastCheckInId = mHabitHolder.getLastCheckinId();
		long lastCheckInTime = mHabitHolder.getLastCheckinTime();
		int interval = Timestamp.daysBetween(lastCheckInTime, now);

		// getLastCheckinId returns a Long that is unboxed here, so it must not be null.
		if (mLastCheckInId > 0) { // 최근에 이미 어떤 check in가 있으면 계산,
									// 展示.
			if (interval == 1) {
				lastCheckInTime = mHabitHolder.getLastCheckinTime();

				if (mDayLast) {
					mBaseCheckInTime = Timestamp.getDateLastTime(lastCheckInTime);
				} else {
					mBaseCheckInTime = lastCheckInTime;
				}

				mBaseCheckInIndex = Timestamp.daysBetween(joiningTime, lastCheckInTime);
				mHasSetBase = true;

				if (!mCheckInMap.containsKey(mBaseCheckInIndex)) {
					RichCheckIn richCheckIn = new RichCheckIn(ZZUser.getMe().getId(), mHabitHolder.getId(),
							mHabitHolder.getLastCheckinId(), mHabitHolder.getLastCheckinNote(),
							mHabitHolder.getLastCheckinImgBig(), mHabitHolder.getLastCheckinImgSmall(), lastCheckInTime);

					mCheckInMap.put(mBaseCheckInIndex, richCheckIn);
					// Passing the full page size makes fillUncheckInData fill only down to the
					// smallest key already present; for example, with 20 joined days and the last
					// check-in at 19, slots 20 down to 19 are handled.
					fillUncheckInData(LOAD_CHECK_IN_LIST_NUM);

				}

			} else {
				// Any other interval takes now as the base, with today's index as the base index.
				if (mDayLast) {
					mBaseCheckInTime = Timestamp.getDateLastTime(System.currentTimeMillis() / 1000);
				} else {
					mBaseCheckInTime = System.currentTimeMillis() / 1000;
				}

				mBaseCheckInIndex = mHasJoinedDays;
				mHasSetBase = true;
				fillUncheckInData(LOAD_CHECK_IN_LIST_NUM);
			}

		} else { // 최근에 check in는 없다. 아무것도 없다.
			if (mDayLast) {
				mBaseCheckInTime = Timestamp.getDateLastTime(System.currentTimeMillis() / 1000);
			} else {
				mBaseCheckInTime = System.currentTimeMillis() / 1000;
			}

			mBaseCheckInIndex = mHasJoinedDays;
			mHasSetBase = true;
			fillUncheckInData(0);
		}
	}

	/**
	 * Each array item must wrap its record as {"check_in": {...}}; an item that fails to parse is
	 * skipped with a printed trace.
	 */
	@SuppressLint("UseSparseArrays") public synchronized void addCheckIns(JSONArray array) {
		if (array == null)
			return;

		// Collected in a temporary map first, so two items on the same day leave the later one,
		// and only afterwards merged over any empty slots in the shared map.
		Map<Integer, RichCheckIn> tmpMap = new HashMap<Integer, RichCheckIn>();
		int length = array.length();
		RichCheckIn obj = null;
		long joinTime = mHabitHolder.getJoiningTime();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject jo = array.getJSONObject(i);
				jo = jo.getJSONObject("check_in");
				obj = new RichCheckIn(jo);
				int pos = Timestamp.daysBetween(joinTime, obj.getCheckinTime());
				tmpMap.put(pos, obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mCheckInMap.putAll(tmpMap);
		// The number of entries merged decides the fill depth: fewer than 10, for example after
		// skipped items or two on the same day, fills down to day 1, and otherwise down to the
		// smallest key.
		fillUncheckInData(tmpMap.size());

	}

	/**
	 * Returns the last value in the map's iteration order, so which day it gives depends on the
	 * Map implementation the caller supplied; an empty map makes list.get(-1) throw.
	 */
	public RichCheckIn getTodayNote() {
		List<RichCheckIn> list = new ArrayList<RichCheckIn>();

		for (RichCheckIn r : mCheckInMap.values())
			list.add(r);

		return list.get(list.size() - 1);
	}

	/**
	 * isLastCheckIn must run before the put, while the map still shows the old state; an absent
	 * posKey counts as the latest check-in.
	 */
	public void addCheckIn(RichCheckIn richCheckIn, int posKey) {
		if (isLastCheckIn(posKey))
			mHabitHolder.addLastCheckIn(richCheckIn);

		if (mCheckInMap.containsKey(posKey)) // 如果当前check in项已经存在则先删除
			mCheckInMap.remove(posKey);

		mCheckInMap.put(posKey, richCheckIn);

		// The holder's count goes up on every call, even when posKey already held a real check-in
		// that is being replaced.
		mHabitHolder.incCheckInCount();
	}

	public void cancelCheckIn(int posKey) {
		if (mCheckInMap.containsKey(posKey)) {
			// Checked before the removal: once the key is gone, isLastCheckIn would return true
			// for every cancel.
			if (isLastCheckIn(posKey)) { // 如果被删除的是最新的check in则同步更新
				// Looks for the nearest earlier real check-in; this is null when there is none,
				// and that null is passed on to resetLastCheckIn.
				RichCheckIn r = getNextCheckIn(posKey - 1);
				mHabitHolder.resetLastCheckIn(r);
			}
			mCheckInMap.remove(posKey);
			mBaseCheckInTime = ZZTool.getDayToTime(mBaseCheckInTime);
			// Puts an empty slot back at posKey, timed from the base, so the day stays in the list
			// as unchecked.
			addUncheckInItem(posKey);
			mHabitHolder.descCheckInCount();
		}
	}

	/**
	 * Scans downward from startPos and skips empty slots; index 0 is never examined because the
	 * loop stops at 1.
	 */
	public RichCheckIn getNextCheckIn(int startPos) {
		for (int i = startPos; i > 0; i--)
			if (mCheckInMap.containsKey(i)) {
				RichCheckIn tmp = mCheckInMap.get(i);
				if (tmp.getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN)
					return tmp;
			}

		return null;
	}

	public int getHasJoinedDay() {
		return mHasJoinedDays;
	}

	public Map<Integer, RichCheckIn> getCheckInList() {
		return mCheckInMap;
	}

	/**
	 * When the map holds an unbroken run of keys ending at today, this is its lowest key: 20
	 * joined days and 11 entries give 20 - 11 + 1 = 10.
	 */
	public int getOffset() {
		return mHasJoinedDays - mCheckInMap.size() + 1;
	}

	/**
	 * Starts from the holder's total and removes each real check-in after pos; with a total of 12,
	 * real check-ins at 19 and 20, and pos 18, the result is 10.
	 */
	public int getKeptDays(int pos) {
		int keptDays = mHabitHolder.getCheckInCount();
		for (int i = mHasJoinedDays; i > pos; i--) {
			if (mCheckInMap.containsKey(i))
				if (mCheckInMap.get(i).getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN)
					keptDays--;
		}
		return keptDays;
	}

	/**
	 * Counts back from today: an empty slot for today does not break the streak but is not
	 * counted, and the walk stops at the first missing key or the first earlier empty slot. Today
	 * empty, 19 and 18 real and 17 empty gives 2.
	 */
	public int getContinueDays() {
		int continueDays = 0;

		for (int i = mHasJoinedDays; i > 0 && mCheckInMap.containsKey(i); i--) {
			if (mCheckInMap.get(i).getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN || i == mHasJoinedDays) {
				if (mCheckInMap.get(i).getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN)
					continueDays++;
			} else {
				break;
			}
		}

		return continueDays;
	}

	/**
	 * Any day other than today is a make-up check-in.
	 */
	public boolean isSupCheckIn(int posKey) {
		if (posKey != mHasJoinedDays)
			return true;
		else
			return false;
	}

	/**
	 * Every key from posKey + 1 up to today must be present, since each one is dereferenced
	 * without a null check.
	 */
	public boolean isLastCheckIn(int posKey) {
		if (!mCheckInMap.containsKey(posKey))
			return true;

		int i;
		for (i = mHasJoinedDays; i > posKey; i--) {
			if (mCheckInMap.get(i)
					.getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN)
				return false;
		}
		return true;
	}

	/**
	 * True only when the map holds more entries than mHasJoinedDays, for example at least 21
	 * entries for 20 joined days.
	 */
	public boolean isCompleted() {
		return mHasJoinedDays < mCheckInMap.size();
	}

	public boolean isChecked(int pos) {
		if (!mCheckInMap.containsKey(pos)) { // 集合中没有该项，则算作已经check，不可操作
			return true;
		} else if (mCheckInMap.get(pos).getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN) { // 集合中有该项，但已经check了，则不可再操作
			return true;
		}

		return false; // 该项可操作
	}

	/**
	 * With today at 20, positions 14 to 20 pass (20 - 14 = 6 < 7) and 13 does not; any position
	 * after today also passes.
	 */
	public boolean isCheckable(int pos) {
		if (mHasJoinedDays - pos < CHECKABLE_MAX_INTERVAL) {
			return true;
		}

		return false;
	}

	/*
	 * 返回Check In 列表中最早一项的checkinTime减1，若无任何check in则返回null
	 */
	public Long getNextCheckInTime() {
		if (mCheckInMap.size() == 0)
			return null;

		// The smallest key is searched starting from today's index, so a key above today is never
		// chosen.
		Set<Integer> set = mCheckInMap.keySet();
		int key = mHasJoinedDays;
		for (Integer i : set)
			if (key > i)
				key = i;

		return mCheckInMap.get(key).getCheckinTime() - 1;
	}

	/**
	 * posKey must be in the map, or the call on the null entry throws.
	 */
	public Long getSupCheckInTime(int posKey) {
		return mCheckInMap.get(posKey).getCheckinTime();
	}

	/**
	 * isChecked is also true for absent keys, so the null check is what limits the list to real
	 * check-ins; times come out from the highest index down to 1.
	 */
	public List<Long> getCheckInTimeList() {
		List<Long> list = new ArrayList<Long>();

		Set<Integer> set = mCheckInMap.keySet();
		int maxKey = 0; // 存放最大的key值，例如50,前面50天
		for (Integer i : set)
			if (maxKey < i)
				maxKey = i;

		for (int i = maxKey; i > 0; i--) {
			if (isChecked(i)) {
				RichCheckIn checkIn = mCheckInMap.get(i);
				if (checkIn != null) {
					list.add(checkIn.getCheckinTime());
				}
			}
		}
		return list;
	}

	/**
	 * offset counts weeks back from now: 0 is the current week and 1 the week before.
	 */
	public int getStatistics(int offset) {
		int count = 0;

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -offset * 7);

		Calendar begin = (Calendar) cal.clone();
		// Moves back to the first day of the week, where DAY_OF_WEEK is 1, then to 00:00:00.
		begin.add(Calendar.DATE, -begin.get(Calendar.DAY_OF_WEEK) + 1);
		begin.set(Calendar.HOUR_OF_DAY, 0);
		begin.set(Calendar.MINUTE, 0);
		begin.set(Calendar.SECOND, 0);

		Calendar end = (Calendar) begin.clone();
		end.add(Calendar.DATE, 7);

		long beginTime = begin.getTimeInMillis() / 1000;
		long endTime = end.getTimeInMillis() / 1000;

		Set<Entry<Integer, RichCheckIn>> set = mCheckInMap.entrySet();

		for (Entry<Integer, RichCheckIn> entry : set) {
			RichCheckIn r = entry.getValue();
			// Both bounds are inclusive, so a check-in exactly at the start of the next week is
			// also counted.
			if (r.getCheckinTime() >= beginTime && r.getCheckinTime() <= endTime && r.getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN) {
				count++;
			}
		}

		return count;
	}

	public Calendar getStartDate() {
		return ZZTool.calendar(mHabitHolder.getJoiningTime());
	}

	/**
	 * If the map changes during the loop, the exception is only printed and the times collected so
	 * far are returned.
	 */
	public List<Calendar> getCheckList() {
		List<Calendar> checkList = new ArrayList<Calendar>();

		try {
			for (Entry<Integer, RichCheckIn> entry : mCheckInMap.entrySet()) {
				RichCheckIn r = entry.getValue();
				if (r.getCheckInType() != RichCheckIn.TYPE_NOT_CHECK_IN) {
					Calendar c = ZZTool.calendar(r.getCheckinTime());
					checkList.add(c);
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}

		return checkList;
	}

	/**
	 * newSize below the page size fills down to day 1; otherwise the fill stops at the smallest
	 * key present, which starts out as today's index.
	 */
	private void fillUncheckInData(int newSize) {
		Set<Integer> set = mCheckInMap.keySet();
		int key;

		if (newSize < LOAD_CHECK_IN_LIST_NUM) {
			key = 1;
		} else {
			key = mHasJoinedDays;
			for (Integer i : set) {
				if (key > i) {
					key = i;
				}
			}
		}

		// When no base is set yet, the first key in the map's iteration order becomes the base
		// index, or today when the map is empty.
		if (!mHasSetBase) {

			int baseIndex;

			if (set.size() > 0) {
				Iterator<Integer> iterator = set.iterator();
				baseIndex = iterator.next();
				mBaseCheckInIndex = baseIndex;

				if (mDayLast) {
					mBaseCheckInTime = Timestamp.getDateLastTime(mCheckInMap.get(mBaseCheckInIndex).getCheckinTime());
				} else {
					mBaseCheckInTime = mCheckInMap.get(mBaseCheckInIndex).getCheckinTime();
				}

			} else {
				if (mDayLast) {
					mBaseCheckInTime = Timestamp.getDateLastTime(System.currentTimeMillis() / 1000);
				} else {
					mBaseCheckInTime = System.currentTimeMillis() / 1000;
				}

				mBaseCheckInIndex = mHasJoinedDays;
			}

			mHasSetBase = true;
		}

		// The base time is passed through ZZTool.getDayToTime before any slot time is computed
		// from it.
		mBaseCheckInTime = ZZTool.getDayToTime(mBaseCheckInTime);

		// Goes from today down to key; existing entries are left as they are because
		// addUncheckInItem skips keys already present.
		for (int i = mHasJoinedDays; i > 0 && i >= key; i--) {
			addUncheckInItem(i);
		}
	}

	/**
	 * The slot time comes from the base time shifted by (base index - pos); with base index 20 and
	 * pos 17, the shift passed is 3.
	 */
	private void addUncheckInItem(int pos) {
		if (!mCheckInMap.containsKey(pos)) {
			long time = Timestamp.getOffsetTimestamp(mBaseCheckInIndex - pos, mBaseCheckInTime);

			mCheckInMap.put(pos, new RichCheckIn(mUserId.longValue(), mHabitId.longValue(), time));
		}
	}
}
