/*
 * A dialog that shows a DatePicker without its calendar view and hides the title. setTime sets the
 * shown date and caps it at the current time, and getSelectedDate passes the picked year, month
 * and day to ZZTool.seconds.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.view.View;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;

import net.simonvt.datepicker.DatePicker;

public class BeautifulDatePicker extends BaseDialog{

	private DatePicker mDatePicker;
	public BeautifulDatePicker(Context context) {
		super(context);
		// mDatePicker was already created by createContainerView during super(), so it can be used
		// here. The month is 0-based, so 8 is September.
		mDatePicker.init(1991, 8, 17, null);
		findViewById(R.id.title).setVisibility(View.GONE);
	}
	
	/**
	 * 设置初始时间 
	 * @param year	年
	 * @param monthOfYear	0-11
	 * @param dayOfMonth	1-31
	 */
	public void setTime(int year,int monthOfYear,int dayOfMonth){
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		// The upper limit on the date is applied only when setTime is called, not in the
		// constructor.
		mDatePicker.setMaxDate( System.currentTimeMillis());
	}
	
	/**
	 * @return 秒
	 */
	public long getSelectedDate(){
		int y=mDatePicker.getYear();
		int m=mDatePicker.getMonth();
		int d=mDatePicker.getDayOfMonth();
		// The month passed here is the picker's 0-based value, as given.
		return ZZTool.seconds(y,m,d);
	}
	
	@Override
	public View createContainerView() {
		mDatePicker = new DatePicker(getContext());
		mDatePicker.setCalendarViewShown(false);
		getContainer().setPadding(Tool.dip2px(4), Tool.dip2px(15), Tool.dip2px(4), 0);
		return mDatePicker;
	}

}
