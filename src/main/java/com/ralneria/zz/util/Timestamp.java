/*
 * Does day arithmetic on Unix timestamps in seconds at a fixed whole-hour UTC offset, defaulting
 * to +8, and provides millisecond formatting and time-zone helpers. getDateLastTime is the core:
 * getDateFirstTime and daysBetween both derive their results from it. The day helpers use a fixed
 * offset with no daylight saving.
 */
package com.ralneria.zz.util;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * util to calculate timestamp
 * 
 */
public class Timestamp {

	/**
	 * Both values are in seconds, so the day helpers expect timestamps in seconds, not
	 * milliseconds.
	 */
	private static int hourSeconds = 3600;
	private static int daySeconds = 3600 * 24;
	/**
	 * 将一个指定时间戳转换成当天的开始时间戳 默认为东八区
	 * 
	 * @param time
	 * @return 00:00:00 yyyy-mm-dd 的时间戳
	 */
	public static long getDateFirstTime(long time, int timeZone) {
		// Steps back from the day's last second; e.g. 143999 - 86400 + 1 = 57600, which is
		// 00:00:00 of that day at +8.
		return getDateLastTime(time, timeZone) - daySeconds + 1;
	}

	public static long getDateFirstTime(long time) {
		return getDateFirstTime(time, 8);
	}

	/**
	 * 将一个时间戳转换成当天的结束时间戳 默认为东八区
	 * 
	 * @param time
	 * @return 23:59:59 yyyy-mm-dd 的时间戳
	 */
	public static long getDateLastTime(long time, int timeZone) {
		// With timeZone 8, redSeconds is 57599, the UTC second of the day at which 23:59:59 falls
		// at +8. For time 86400 the remainder is 28801, so 57599 is added, giving 143999, the
		// day's last second. A time already on that second has remainder 0 and is returned
		// unchanged.
		int redSeconds = (24 - timeZone) * hourSeconds - 1;
		
		long leftTime = (time - redSeconds ) % daySeconds;
		if (leftTime != 0) {
			time = time + (daySeconds - leftTime);
		}
		
		return time;
	}
	

	public static long getDateLastTime(long time) {
		return getDateLastTime(time, 8);
	}

	/** 判断两个时间的天数差，默认为东八区 */
	public static int daysBetween(long fromTime, long toTime, int timeZone) {
		int interval = 0;
		
		// 如果from > to 先交互
		if (fromTime > toTime) {
			long tmp = fromTime;
			fromTime = toTime;
			toTime = tmp;
		}
		
		// from <=  to
		long fromLastTime= getDateLastTime(fromTime, timeZone);
		// Counts days inclusively. A toTime on the same day leaves a non-positive difference,
		// giving 1. With from 86400 and to 172800, the difference 28801 rounds up to 1, plus 1
		// gives 2.
		long differenceFromLast = toTime - fromLastTime;
		if (differenceFromLast > 0) {
			interval = (int)(differenceFromLast / daySeconds);
			
			if (differenceFromLast % daySeconds != 0) {
				interval++;	
			}
		} 
		interval = interval + 1;
		return interval;
	}

	public static int daysBetween(long fromTime, long toTime) {
		return daysBetween(fromTime, toTime, 8);
	}

	/** 根据目前的时间戳，计算n天前的时间戳 */
	public static long getOffsetTimestamp(int num, long baseTime) {
		// Subtracts whole 86400-second days, so baseTime must be in seconds; a negative num moves
		// forward in time.
		return baseTime - daySeconds * num;
	}
	
	public static boolean isToDay(long mLastCheckinTime) {
		Calendar today = Calendar.getInstance();
		// Compares year, month and day from Calendar.getInstance() (the device zone, current time)
		// with the calendar ZZTool.calendar returns.
		Calendar last = ZZTool.calendar(mLastCheckinTime);
		return (today.get(Calendar.YEAR) == last.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == last.get(Calendar.MONTH) && today
					.get(Calendar.DAY_OF_MONTH) == last
					.get(Calendar.DAY_OF_MONTH));
	}

	/** 返回秒数的时间戳 */
	public static long getCurrentTimestamp() {
		// Integer division drops the leftover milliseconds.
		return System.currentTimeMillis() / 1000;// ms to s
	}
	
	/**
	 * timestamp (ms) -> "yyyy-MM-dd HH:mm:ss Z" string in GMT+8
	 */
	@SuppressLint("SimpleDateFormat")
	public static String transform(long from) {
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		simple.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return simple.format(new Date(from));
	}
	
	public static String trans2StandardTime(long form){		
		// Formats in the device's default zone and adds no offset suffix.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		return simple.format(new Date(form));
	}
	
	/**换成GMT时间戳毫秒
	 * */
	@SuppressLint("SimpleDateFormat")
	public static long transToGMT8(long form) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(form);
		SimpleDateFormat simple1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		simple1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		simple1.setCalendar(calendar);
		return simple1.getCalendar().getTimeInMillis();
	}
	
	/**
	 * 用户设备时区和GMT+8时间差
	 */
	public static long getTimeZoneInterval(){
		// Result is in milliseconds and uses the raw offset, ignoring daylight saving; e.g. a
		// device on UTC gives -28800000.
		return TimeZone.getDefault().getRawOffset() - 1000*60*60*8; 
	}
	
	/**
	 * 通过设备时区的 Time 对象换算毫秒时间戳
	 */
	@SuppressLint("NewApi")
	public static long transToGMTLoacal(long form){
		Time time = new Time(TimeZone.getDefault().getID());			
		time.set(form);
		// With true, toMillis ignores the isDst field when converting back to milliseconds.
		return time.toMillis(true);
	}
	
	   /** 
     * 时区转换 
     * @param date 时区转换前的Data时间    
     * @param oldZone 时区转换前的时区    
     * @param newZone 要转换的时区 
     * @return 时区转换后的Data时间
     */    
    public static Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {    
        Date dateTmp = null;    
        if (date != null) {
            // Shifts by the raw offset difference. From GMT+8 to GMT the offset is 28800000 ms, so
            // the result is 8 hours earlier and prints 08:00 where the input printed 16:00 under
            // the same formatter zone. A null date returns null.
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);    
        }
        return dateTmp;    
    }

}
