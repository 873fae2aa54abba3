/*
 * Time picker dialog with an added option area for a remark and a choice between notification bar
 * and alarm clock. createContainerView stacks that area below the picker. The getters read the
 * remark, the chosen type and the picked time.
 */
package com.ralneria.zz.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.BeautifulTimePicker;

public class SetAlarmDialog extends BeautifulTimePicker {
	private EditText mEditText;
	private RadioButton mNoti, mAlarm;

	public SetAlarmDialog(Context context) {
		super(context);
		mEditText = (EditText) findViewById(R.id.remark);
		mNoti = (RadioButton) findViewById(R.id.type_notificationbar);
		mAlarm = (RadioButton) findViewById(R.id.type_alarmclock);
	}

	@Override
	public View createContainerView() {
		View v = super.createContainerView();
		LinearLayout fin = new LinearLayout(getContext());
		fin.setOrientation(LinearLayout.VERTICAL);
		fin.addView(v);
		// Index 1 places the options after the picker view, which was added at index 0.
		fin.addView(LayoutInflater.from(getContext()).inflate(R.layout.alarm_option, null), 1);
		return fin;
	}

	public String getInputText() {
		return mEditText.getText().toString();
	}

	public int getNotiType() {
		// Returns 1 for notification bar, 0 for alarm clock, and -1 when neither is checked.
		return mNoti.isChecked() ? 1 : mAlarm.isChecked() ? 0 : -1;
	}

	/**
	 * Minutes since 00:00 from the picker; for example, 7:30 gives 7*60+30 = 450.
	 */
	public int getMinutesTo00() {
		int hour = getHour(), minute = getMinute();
		return (hour * 60 + minute);
	}
}
