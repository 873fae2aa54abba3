package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.ralneria.zz.util.Tool;

/**
 * Dialog with a 24-hour time picker; the chosen time is read with getHour and getMinute.
 */
public class BeautifulTimePicker extends BaseDialog {

	private TimePicker mTimePicker;

	public BeautifulTimePicker(Context context) {
		super(context);
	}

	public int getHour() {
		return mTimePicker.getCurrentHour();
	}

	public int getMinute() {
		return mTimePicker.getCurrentMinute();
	}

	@Override
	public View createContainerView() {
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(true);
		getContainer().setPadding(Tool.dip2px(4), Tool.dip2px(15), Tool.dip2px(4), 0);
		return mTimePicker;
	}
}
