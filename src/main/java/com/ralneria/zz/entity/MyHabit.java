/*
 * Holds one habit the user has joined, adding to UserHabit the latest check-in, alarm settings,
 * privacy, rank, status, tag and community banner fields. The public constructor reads these from
 * a server JSON object, fills absent or malformed keys with defaults, and then builds a
 * HabitCommunityBanner from the banner fields. toString and fromString turn an instance into a
 * double-tab-separated line and back. The alarm, privacy and last-check-in mutators set a dirty
 * flag that callers poll through isDirty, and compareTo orders habits by whether they were checked
 * in today.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.checkin.RichCheckIn;
import com.ralneria.zz.habit.entity.HabitCommunityBanner;
import com.ralneria.zz.util.ZZTool;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyHabit extends UserHabit implements Comparable<MyHabit> {

	/**
	 * Top-level keys of the habit JSON, read by the constructor after the alarm and status fields.
	 */
	private static final String KEY_CHECK_IN_TIME = "check_in_time";
	private static final String KEY_BANNER_TYPE = "banner_type";
	private static final String KEY_BANNER_QUOTATION = "banner_quotation";
	private static final String KEY_ACTIVITY_ID = "activity_id";

	private static final String KEY_BANNER_ID = "banner_id";
	private static final String KEY_BANNER_URL = "banner_url";
	private static final String KEY_URL_TITLE = "url_title";
	private static final String KEY_MIND_NOTE_ID = "mind_note_id";

	/**
	 * KEY_ALARM names a nested reminder object. setAlarm(JSONObject) looks up the clock, notes,
	 * type, is_on, recycle and is_remind keys inside that object, while status, sort, private and
	 * tag are read from the top level.
	 */
	private final static String KEY_ALARM = "reminder";
	private final static String KEY_ALARM_CLOCK = "remind_time";
	private final static String KEY_ALARM_REMARK = "notes";
	private final static String KEY_ALARM_TYPE = "remind_type";
	private final static String KEY_ALARM_IS_ON = "is_on";
	private final static String KEY_ALARM_RECYCLE = "recycle";
	private final static String KEY_HABIT_STATUS = "status";
	private final static String KEY_HABIT_RANK = "sort";
	private final static String KEY_PRIVACY = "private";
	private final static String KEY_HABIT_TAG = "tag";
	private final static String KEY_HABIT_IS_REMINDER = "is_remind";

	public long getBannerId() {
		return bannerId;
	}

	public void setBannerId(long bannerId) {
		this.bannerId = bannerId;
	}

	/**
	 * Built once by the JSON constructor from the banner fields below. Instances made by
	 * fromString leave it null, and setBannerId does not rebuild it.
	 */
	private HabitCommunityBanner mBanner;
	private int bannerType;
	private String bannerQuotation;
	private int activityId;
	private long bannerId;
	private String bannerUrl;
	private String urlTitle;
	private long mindNoteId;
	private long mLastCheckinTime;
	private String mLastCheckinNote;
	private long mLastCheckinId;
	private String mLastCheckinImgBig;
	private String mLastCheckinImgSmall;

	private int mAlarmClock;
	private String mAlarmRemark;
	private int mAlarmType;
	private int mAlarmIsOn;
	private String mAlarmRecyle;

	private int mPrivacy;
	private int mRankId;
	private int mStatus;
	private int mTag;
	private int mIsReminder;
	/**
	 * Set to true by the five-argument setAlarm, cancelAlarm, addLastCheckIn and setPrivacy.
	 * Nothing in this class clears it, and the other setters leave it unchanged.
	 */
	private boolean mIsDirty = false;

	/**
	 * Used by fromString, which fills the fields directly instead of parsing JSON.
	 */
	private MyHabit() {
		super();
	}

	public static final int ALARM_OFF = 0;
	public static final int ALARM_ON = 1;

	public static final int OPEN_WHOLE = 0;
	public static final int OPEN_FRIEND = 1;
	public static final int OPEN_PEIVATE = 2;

	public MyHabit(JSONObject json) {
		super(json);

		// A reminder that is absent, null or not a JSON object leaves the alarm off, and the other
		// alarm fields keep their defaults.
		if (!json.isNull(KEY_ALARM)) {
			try {
				setAlarm(json.getJSONObject(KEY_ALARM));
			} catch (JSONException e) {
				mAlarmIsOn = ALARM_OFF;
				e.printStackTrace();
			}
		} else {
			mAlarmIsOn = ALARM_OFF;
		}

		// An absent privacy key means OPEN_WHOLE. A value that is not an int also leaves the
		// default 0, which equals OPEN_WHOLE.
		if (!json.isNull(KEY_PRIVACY)) {
			try {
				mPrivacy = json.getInt(KEY_PRIVACY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mPrivacy = OPEN_WHOLE;
		}

		if (!json.isNull(KEY_HABIT_RANK)) {
			try {
				mRankId = json.getInt(KEY_HABIT_RANK);
			} catch (Exception e) {
				mRankId = 0;
				e.printStackTrace();
			}
		} else {
			mRankId = 0;
		}

		// An absent status defaults to 1, but a non-numeric status leaves the field at 0.
		if (!json.isNull(KEY_HABIT_STATUS)) {
			try {
				mStatus = json.getInt(KEY_HABIT_STATUS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mStatus = 1;
		}

		if (!json.isNull(KEY_HABIT_TAG)) {

			try {
				mTag = json.getInt(KEY_HABIT_TAG);
			} catch (Exception e) {
				mTag = 0;
				e.printStackTrace();
			}
		} else {
			mTag = 0;
		}

		// optLong yields 0 when the key is missing, so hasCheckinToday then compares against the
		// calendar ZZTool builds for time 0.
		mLastCheckinTime = json.optLong(KEY_CHECK_IN_TIME);

		// Each banner field is assigned only when its key is present and non-null; otherwise it
		// stays 0 or null.
		if (!json.isNull(KEY_BANNER_TYPE)) {
			bannerType = json.optInt(KEY_BANNER_TYPE);
		}

		if (!json.isNull(KEY_BANNER_QUOTATION)) {
			bannerQuotation = json.optString(KEY_BANNER_QUOTATION);
		}

		if (!json.isNull(KEY_ACTIVITY_ID)) {
			activityId = json.optInt(KEY_ACTIVITY_ID);
		}

		if (!json.isNull(KEY_BANNER_ID)) {
			bannerId = json.optLong(KEY_BANNER_ID);
		}

		if (!json.isNull(KEY_BANNER_URL)) {
			bannerUrl = json.optString(KEY_BANNER_URL);
		}

		if (!json.isNull(KEY_URL_TITLE)) {
			urlTitle = json.optString(KEY_URL_TITLE);
		}

		if (!json.isNull(KEY_MIND_NOTE_ID)) {
			mindNoteId = json.optLong(KEY_MIND_NOTE_ID);
		}

		// Must run after the banner fields are parsed, because the banner is built from their
		// current values.
		setHabitCommunityBanner(bannerType, bannerQuotation, activityId,
				bannerUrl, bannerId, urlTitle, mindNoteId);
	}

	@Override
	public String toString() {
		// Writes the UserHabit text followed by fifteen fields of this class, separated by two
		// tabs. Null strings become the text "null". Banner fields and the dirty flag are not
		// written.
		return TextUtils.join("\t\t", new Object[] { super.toString(),

		mLastCheckinTime, mLastCheckinNote, mLastCheckinId,
				mLastCheckinImgBig, mLastCheckinImgSmall,

				mAlarmClock, mAlarmRemark, mAlarmType, mAlarmIsOn,
				mAlarmRecyle, mPrivacy, mRankId, mStatus, mTag, mIsReminder

		});
	}

	/**
	 * Reads ten UserHabit fields first and then the fifteen fields of this class, in order. If a
	 * value fails to parse or the array runs short, the stack trace is printed and the habit is
	 * still returned. The fields before the failure are set and the rest keep their defaults.
	 */
	public static MyHabit fromString(String strHabit) {
		MyHabit habit = new MyHabit();

		try {
			String[] vals = TextUtils.split(strHabit, "\t\t");

			int i = 0;

			habit.mId = Long.parseLong(vals[i++]);
			habit.mName = vals[i++];
			habit.mMembers = Long.parseLong(vals[i++]);
			habit.mDescription = vals[i++];
			habit.mCreateTime = Long.parseLong(vals[i++]);
			habit.mCreatingUserId = Long.parseLong(vals[i++]);
			// Only the icon URL maps the text "null" back to null; other string fields keep the
			// literal text.
			habit.mIconUrl = "null".equals(vals[i]) ? null : vals[i];
			i++;
			habit.mJoinDayCount = Integer.parseInt(vals[i++]);
			habit.mCheckInCount = Integer.parseInt(vals[i++]);
			habit.mJoiningTime = Long.parseLong(vals[i++]);

			// This order must match the order of this class's fields in toString.
			habit.mLastCheckinTime = Long.parseLong(vals[i++]);
			habit.mLastCheckinNote = vals[i++];
			habit.mLastCheckinId = Long.parseLong(vals[i++]);
			habit.mLastCheckinImgBig = vals[i++];
			habit.mLastCheckinImgSmall = vals[i++];

			habit.mAlarmClock = Integer.parseInt(vals[i++]);
			habit.mAlarmRemark = vals[i++];
			habit.mAlarmType = Integer.parseInt(vals[i++]);
			habit.mAlarmIsOn = Integer.parseInt(vals[i++]);
			habit.mAlarmRecyle = vals[i++];
			habit.mPrivacy = Integer.parseInt(vals[i++]);
			habit.mRankId = Integer.parseInt(vals[i++]);
			habit.mStatus = Integer.parseInt(vals[i++]);
			habit.mTag = Integer.parseInt(vals[i++]);
			habit.mIsReminder = Integer.parseInt(vals[i++]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return habit;
	}

	/**
	 * Replaces all five alarm settings at once and marks the habit dirty.
	 */
	public void setAlarm(int alarmClock, String alarmRemark, int alarmType,
			int alarmIsOn, String alarmRecyle) {
		mIsDirty = true;

		this.mAlarmClock = alarmClock;
		this.mAlarmRemark = alarmRemark;
		this.mAlarmType = alarmType;
		this.mAlarmIsOn = alarmIsOn;
		this.mAlarmRecyle = alarmRecyle;
	}

	/**
	 * Turns the alarm off and clears the remark but keeps the clock time, type and recycle string,
	 * so a later openAlarm brings back the same time.
	 */
	public void cancelAlarm() {
		mIsDirty = true;
		this.mAlarmIsOn = ALARM_OFF;
		this.mAlarmRemark = "";
	}

	/**
	 * Unlike cancelAlarm, neither this nor setAlarm(int) marks the habit dirty.
	 */
	public void openAlarm() {
		this.mAlarmIsOn = ALARM_ON;

	}

	public void setAlarm(int alarmIsOn) {
		this.mAlarmIsOn = alarmIsOn;

	}

	/**
	 * Delegates to setLastCheckin, which ignores a null check-in and otherwise marks the habit
	 * dirty.
	 */
	public void addLastCheckIn(RichCheckIn checkIn) {
		setLastCheckin(checkIn);
	}

	/**
	 * Unlike addLastCheckIn, a null check-in clears every last-check-in field. The dirty flag is
	 * left unchanged in both cases.
	 */
	public void resetLastCheckIn(RichCheckIn checkIn) {
		if (checkIn == null) {
			mLastCheckinTime = 0;
			mLastCheckinNote = null;
			mLastCheckinId = 0;
			mLastCheckinImgBig = null;
			mLastCheckinImgSmall = null;
		} else {
			mLastCheckinTime = checkIn.getCheckinTime();
			mLastCheckinNote = checkIn.getNote();
			mLastCheckinId = checkIn.getId();
			mLastCheckinImgBig = checkIn.getPicBig();
			mLastCheckinImgSmall = checkIn.getPicSmall();
		}
	}

	/**
	 * Clamps at the joined day count. With mJoinDayCount 5 and mCheckInCount 5, the count stays 5.
	 */
	public void incCheckInCount() {
		mCheckInCount++;
		if (mCheckInCount > mJoinDayCount) {
			mCheckInCount = mJoinDayCount;
		}
	}

	/**
	 * Clamps at zero, so calling it on a count of 0 leaves 0.
	 */
	public void descCheckInCount() {
		mCheckInCount--;
		if (mCheckInCount < 0) {
			mCheckInCount = 0;
		}
	}

	private void setLastCheckin(RichCheckIn checkIn) {
		if (checkIn != null) {
			mIsDirty = true;

			mLastCheckinId = checkIn.getId();
			mLastCheckinTime = checkIn.getCheckinTime();
			mLastCheckinNote = checkIn.getNote();

			mLastCheckinImgBig = checkIn.getPicBig();
			mLastCheckinImgSmall = checkIn.getPicSmall();
		}
	}

	/**
	 * Replaces only the note of the last check-in. Its id, time and images stay as they were, and
	 * the dirty flag is not set.
	 */
	public void setMindDiary(String diary) {
		mLastCheckinNote = diary;
	}

	public boolean isDirty() {
		return mIsDirty;
	}

	private void setHabitCommunityBanner(int bannerType,
			String bannerQuotation, int activityId, String bannerUrl,
			long bannerId, String urlTitle, long mindNoteId) {

		mBanner = new HabitCommunityBanner(bannerQuotation, bannerType,
				bannerUrl, bannerId, urlTitle, activityId, mindNoteId);
	}

	/**
	 * The steps run in order, so a missing remind_time first turns the alarm off, but a later
	 * is_on value can turn it back on. A present key of the wrong type jumps to the outer catch,
	 * which forces the alarm off and skips the keys after it.
	 */
	private void setAlarm(JSONObject json) {
		try {
			if (json.has(KEY_ALARM_CLOCK)) {
				mAlarmClock = json.getInt(KEY_ALARM_CLOCK);
			} else {
				mAlarmIsOn = ALARM_OFF;
			}

			if (json.has(KEY_ALARM_REMARK)) {
				mAlarmRemark = json.getString(KEY_ALARM_REMARK);
			} else {
				// An absent notes key stores an empty remark rather than null.
				mAlarmRemark = "";
			}

			// Type and recycle keep their previous values when their keys are absent.
			if (json.has(KEY_ALARM_TYPE)) {
				mAlarmType = json.getInt(KEY_ALARM_TYPE);
			}

			if (json.has(KEY_ALARM_RECYCLE)) {
				mAlarmRecyle = json.getString(KEY_ALARM_RECYCLE);
			}

			if (json.has(KEY_ALARM_IS_ON)) {
				mAlarmIsOn = json.getInt(KEY_ALARM_IS_ON);
			}

			// is_remind has its own catch, so a bad value there is logged without turning the
			// alarm off. An absent or null key gives 0.
			if (!json.isNull(KEY_HABIT_IS_REMINDER)) {
				try {
					mIsReminder = json.getInt(KEY_HABIT_IS_REMINDER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mIsReminder = 0;
			}

		} catch (Exception e) {
			mAlarmIsOn = ALARM_OFF;
			e.printStackTrace();
		}

	}

	public void setPrivacy(int privacy) {
		mIsDirty = true;
		mPrivacy = privacy;
	}

	/**
	 * Compares the year, month and day of the current time with those of the calendar ZZTool
	 * builds from mLastCheckinTime. A check-in earlier on the same date returns true, and one at
	 * the same hour yesterday returns false.
	 */
	public boolean hasCheckinToday() {
		Calendar curCal = Calendar.getInstance();
		Calendar calendar = ZZTool.calendar(mLastCheckinTime);

		return curCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& curCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				&& curCal.get(Calendar.DAY_OF_MONTH) == calendar
						.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Performs the same comparison as hasCheckinToday.
	 */
	public boolean hasCheckinToday2() {
		Calendar curCal = Calendar.getInstance();
		Calendar calendar = ZZTool.calendar(mLastCheckinTime);

		return curCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& curCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				&& curCal.get(Calendar.DAY_OF_MONTH) == calendar
						.get(Calendar.DAY_OF_MONTH);
	}

	public String getLastCheckinNote() {
		return mLastCheckinNote;
	}

	public long getLastCheckinTime() {
		return mLastCheckinTime;
	}

	public long getLastCheckinId() {
		return mLastCheckinId;
	}

	public String getLastCheckinImgBig() {
		return mLastCheckinImgBig;
	}

	public String getLastCheckinImgSmall() {
		return mLastCheckinImgSmall;
	}

	public boolean isAlarmSet() {
		return mAlarmIsOn == ALARM_ON;
	}

	public int getAlarmClock() {
		return mAlarmClock;
	}

	public String getAlarmRemark() {
		return mAlarmRemark;
	}

	public int getAlarmType() {
		return mAlarmType;
	}

	public int getAlarmIsOn() {
		return mAlarmIsOn;
	}

	/**
	 * Returns the stored string when it has at least seven characters, otherwise seven '1'
	 * characters. For example, null or "101" yields "1111111".
	 */
	public String getAlarmRecyle() {
		if (mAlarmRecyle != null && mAlarmRecyle.length() >= 7) {
			return mAlarmRecyle;
		} else {
			return "1111111";
		}
	}

	public int getPrivacy() {
		return mPrivacy;

	}

	public int getRank() {
		return mRankId;
	}

	public void setRank(int id) {
		mRankId = id;
	}

	public int getStatus() {
		return mStatus;

	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;

	}

	public void setIsReminder(int reminder) {
		mIsReminder = reminder;
	}

	public int getIsReminder() {
		return mIsReminder;

	}

	public boolean isSave() {
		return mStatus == 3;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getBannerType() {
		return bannerType;
	}

	public String getBannerQuotation() {
		return bannerQuotation;
	}

	public int getActivityId() {
		return activityId;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getUrlTitle() {
		return urlTitle;
	}

	public long getMindNoteId() {
		return mindNoteId;
	}

	public void setLastCheckinTime(long checkinTime) {
		this.mLastCheckinTime = checkinTime;
	}

	public HabitCommunityBanner getBanner() {
		return mBanner;
	}

	/**
	 * Habits not checked in today sort before those checked in today, and two habits in the same
	 * state compare as equal. For example, if A is unchecked and B is checked, A.compareTo(B) is
	 * -1, so A comes first.
	 */
	@Override
	public int compareTo(MyHabit another) {
		boolean lf = hasCheckinToday();
		boolean rf = another.hasCheckinToday();
		if (lf && rf) {
			return 0;
		} else if (lf && !rf) {
			return 1;
		} else if (!lf && rf) {
			return -1;
		} else {
			return 0;
		}
	}
}
