/*
 * Plain holder for a date and time, filled field by field by callers.
 */
package com.ralneria.zz.events.payactivity.entity;

public class PAYTomorrowTime {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
}
