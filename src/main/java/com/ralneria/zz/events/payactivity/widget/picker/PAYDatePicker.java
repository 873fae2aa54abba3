/*
 * Lets the user pick only an hour and minute on a fixed day taken from PAYTomorrowTime. It reports
 * the full date and time to the listener as strings.
 */
package com.ralneria.zz.events.payactivity.widget.picker;

import android.app.TimePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TimePicker;

import com.ralneria.zz.events.payactivity.entity.PAYTomorrowTime;

/**
 * 选择预约时间：日期固定为给定的那一天，选小时和分钟
 */
public class PAYDatePicker {
	private FragmentActivity mActivity;
	private PAYTomorrowTime mTime;
	private OnMonthDayHourMinutePickListener mListener;

	public PAYDatePicker(FragmentActivity activity, PAYTomorrowTime time) {
		mActivity = activity;
		mTime = time;
	}

	public void setOnDatePickListener(OnMonthDayHourMinutePickListener listener) {
		mListener = listener;
	}

	public void show() {
		// Opens at mTime's hour and minute in 24-hour mode. Nothing is reported if no listener is
		// set.
		new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (mListener != null) {
					// The month is treated as zero-based, so 1 is added. The month, day, hour and
					// minute are padded to two digits, but the year is not. Example: month 0, day
					// 5, 9:07 gives "01", "05", "09", "07".
					mListener.onDatePicked(String.valueOf(mTime.year), String.format("%02d", mTime.month + 1),
							String.format("%02d", mTime.day), String.format("%02d", hourOfDay), String.format("%02d", minute));
				}
			}
		}, mTime.hour, mTime.minute, true).show();
	}

	public interface OnMonthDayHourMinutePickListener {
		void onDatePicked(String year, String month, String day, String hour, String minute);
	}
}
