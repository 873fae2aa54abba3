package com.ralneria.zz.deskclock;

import android.net.Uri;

/**
 * 一个本地闹钟：几点几分、每周哪几天、标签和铃声
 */
public class Alarm {
	public int alarmid;
	public boolean enabled;
	public int hour;
	public int minutes;
	/** bit i 置位 = 周期串第 i 天响（0 = 周日 … 6 = 周六，与 Calendar.DAY_OF_WEEK - 1 相同） */
	public int daysOfWeek;
	public boolean vibrate;
	/** 习惯名称#提醒类型#备注#是否动态提醒，见 ZZAlarmManager */
	public String label;
	public Uri alert;

	/**
	 * @param recycle 七位的循环周期串，'1' 为响
	 */
	public int getDaysOfWeek(String recycle) {
		int days = 0;
		for (int i = 0; i < 7 && i < recycle.length(); i++) {
			if (recycle.charAt(i) == '1') {
				days |= 1 << i;
			}
		}
		return days;
	}
}
