package com.ralneria.zz.util;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Unless a name says millis, times are Unix timestamps in seconds, shown in
 * the device's time zone.
 */
public final class ZZTool {

	private ZZTool() {}

	public static int dip2px(float dp) {
		return Tool.dip2px(dp);
	}

	public static int getScreenW() {
		return Tool.getScreenW();
	}

	public static int getScreenH() {
		return ZZApplication.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static String md5(String text) {
		return Tool.md5(text);
	}

	private static String fmt(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** 2015-03-08 14:05 */
	public static String timeDateFmt(long sec) {
		return fmt("yyyy-MM-dd HH:mm", sec * 1000);
	}

	/** 2015-03-08 */
	public static String timeDateFmtNoTime(long sec) {
		return fmt("yyyy-MM-dd", sec * 1000);
	}

	/** 2015-03-08, also the date key the auction API takes */
	public static String timeFmtFromSecByDivider(long sec) {
		return fmt("yyyy-MM-dd", sec * 1000);
	}

	/** 2015.03.08 */
	public static String timeFmtFromSecByDot(long sec) {
		return fmt("yyyy.MM.dd", sec * 1000);
	}

	/** 20150308 */
	public static String timeFmtFromSecByNull(long sec) {
		return fmt("yyyyMMdd", sec * 1000);
	}

	/** 20150308140559, used for file names */
	public static String timeFmtFromMillis(long millis) {
		return fmt("yyyyMMddHHmmss", millis);
	}

	/** 3月8日 */
	public static String unixTimestampToDay(long sec) {
		return fmt("M月d日", sec * 1000);
	}

	/** 3月8日, or 2015年3月8日 with the year */
	public static String getMonthAndDay(long sec, boolean withYear) {
		return fmt(withYear ? "yyyy年M月d日" : "M月d日", sec * 1000);
	}

	/** 2015年3月 */
	public static String getYearMonth(Calendar c) {
		return fmt("yyyy年M月", c.getTimeInMillis());
	}

	/** 1991-09-17; the same form the profile page splits on "-" */
	public static String birthday(long sec) {
		return fmt("yyyy-MM-dd", sec * 1000);
	}

	/** Minutes after midnight as a clock time: 450 gives 07:30. */
	public static String minutes2clock(int minutes) {
		return String.format(Locale.CHINA, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** 1 is male, 0 female; anything else is unset. */
	public static String gender(int gender) {
		if (gender == 1) {
			return Tool.getString(R.string.male);
		} else if (gender == 0) {
			return Tool.getString(R.string.female);
		}
		return "";
	}

	/** A unique jpg name for a new picture of the user. */
	public static String genImageName(ZZUser user) {
		return user.getId() + "_" + System.currentTimeMillis() + ".jpg";
	}

	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static Calendar calendar(long sec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sec * 1000);
		return c;
	}

	public static Calendar getCurCalendar() {
		return Calendar.getInstance();
	}

	/** Seconds at 00:00 of the given day; month is 0-11. */
	public static long seconds(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis() / 1000;
	}

	/** Seconds at 00:00 of the day that holds sec. */
	public static long getDayToTime(long sec) {
		Calendar c = calendar(sec);
		return seconds(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** Whole months from from's month to to's month: March to May gives 2. */
	public static int getDiffMonth(Calendar from, Calendar to) {
		return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
				+ to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
	}

	/** Day number of date counted from start as day 1: the same day gives 1, the next day 2. */
	public static int getDiffDate(Calendar start, Calendar date) {
		Calendar a = calendar(getDayToTime(start.getTimeInMillis() / 1000));
		Calendar b = calendar(getDayToTime(date.getTimeInMillis() / 1000));
		long days = Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000.0));
		return (int) days + 1;
	}

	/**
	 * The first day of the month's six-week grid: the Sunday on or before the 1st, so that each
	 * grid row runs Sunday to Saturday.
	 */
	public static Calendar getFirstDayOfMonth(Calendar c) {
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
		return first;
	}
}
