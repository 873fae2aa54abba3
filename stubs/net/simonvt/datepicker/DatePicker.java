// Stand-in for the simonvt DatePicker backport (net.simonvt.datepicker.DatePicker): year, month
// (0-11) and day spinners built from Android's own NumberPicker, beside Android's CalendarView,
// which can be hidden; the calendar's max date also bounds the spinners.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends LinearLayout {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final NumberPicker mYear;
	private final NumberPicker mMonth;
	private final NumberPicker mDay;
	private final CalendarView mCalendar;
	private final Calendar mDate = Calendar.getInstance();
	private OnDateChangedListener mListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		NumberPicker.OnValueChangeListener spinnerListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar month = Calendar.getInstance();
				month.set(mYear.getValue(), mMonth.getValue(), 1);
				// A spinner passing its end does not carry into the next month or year here, as it
				// does in the simonvt DatePicker.
				select(mYear.getValue(), mMonth.getValue(),
						Math.min(mDay.getValue(), month.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		};
		mYear = spinner(context, 1900, spinnerListener);
		mMonth = spinner(context, 0, spinnerListener);
		// Months show as the numbers 1-12 here, where the simonvt DatePicker shows short month
		// names.
		mMonth.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.valueOf(value + 1);
			}
		});
		mDay = spinner(context, 1, spinnerListener);
		mCalendar = new CalendarView(context) {
			@Override
			public void setMaxDate(long maxDate) {
				super.setMaxDate(maxDate);
				DatePicker.this.select(getYear(), getMonth(), getDayOfMonth());
			}
		};
		mCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				select(year, month, dayOfMonth);
			}
		});
		addView(mCalendar);
		select(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker spinner(Context context, int min, NumberPicker.OnValueChangeListener listener) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setOnValueChangedListener(listener);
		addView(picker);
		return picker;
	}

	/** Sets the date (month 0-11), kept no later than the calendar's max date. */
	public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
		// The listener is set before select, so this stub reports the initial date to it, where
		// Android's and simonvt's init set it last and stay silent.
		mListener = listener;
		select(year, monthOfYear, dayOfMonth);
	}

	private void select(int year, int month, int day) {
		mDate.set(year, month, day);
		long max = mCalendar.getMaxDate();
		if (mDate.getTimeInMillis() > max) {
			mDate.setTimeInMillis(max);
		}
		Calendar maxDate = Calendar.getInstance();
		maxDate.setTimeInMillis(max);
		boolean inMaxYear = mDate.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR);
		boolean inMaxMonth = inMaxYear && mDate.get(Calendar.MONTH) == maxDate.get(Calendar.MONTH);
		mYear.setMaxValue(maxDate.get(Calendar.YEAR));
		mMonth.setMaxValue(inMaxYear ? maxDate.get(Calendar.MONTH) : 11);
		mDay.setMaxValue(inMaxMonth ? maxDate.get(Calendar.DAY_OF_MONTH) : mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		mYear.setValue(getYear());
		mMonth.setValue(getMonth());
		mDay.setValue(getDayOfMonth());
		if (mCalendar.getDate() != mDate.getTimeInMillis()) {
			mCalendar.setDate(mDate.getTimeInMillis(), false, false);
		}
		if (mListener != null) {
			mListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
		}
	}

	public void setCalendarViewShown(boolean shown) {
		mCalendar.setVisibility(shown ? VISIBLE : GONE);
	}

	public void setMaxDate(long maxDate) {
		mCalendar.setMaxDate(maxDate);
	}

	public CalendarView getCalendarView() {
		return mCalendar;
	}

	public int getYear() {
		return mDate.get(Calendar.YEAR);
	}

	public int getMonth() {
		return mDate.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return mDate.get(Calendar.DAY_OF_MONTH);
	}
}
