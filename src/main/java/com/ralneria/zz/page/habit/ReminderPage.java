/*
 * Lets the user edit one habit's reminder: whether it is on, its type, remark, weekdays and time
 * of day. analyzeIntent loads the habit from the habits DAO by the index in the intent and keeps
 * its on/off value. initView then fills the widgets from that habit, and initOthers wires the
 * title buttons and weekday toggles. "Complete" either writes the widget values into the habit and
 * sends them to HabitAPI.setAlarm, whose outcome handleMessage turns into a toast, an alarm
 * refresh and a finish, or cancels the alarm locally and on the server.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.AlarmFailExplainActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.deskclock.Alarms;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.EditTextDialog;
import com.ralneria.zz.uiframework.widget.ListViewDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.alarm.ZZAlarmManager;
import com.ralneria.zz.widget.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Weekday repeat patterns are strings whose character i is CHAR_ALARM_ON or CHAR_ALARM_OFF for
 * mWeekdayViews[i].
 */
public class ReminderPage extends BasePage {
	public final static char CHAR_ALARM_ON = '1';
	public final static char CHAR_ALARM_OFF = '0';
	/** 设置提醒的时候，星期一到星期天的日子数 */
	private static final int WEEK_DAY_NUM = 7;
	/** 设置提醒失败 */
	private static final int MSG_SET_REMINDER_FAILED = 1;
	/** 设置提醒成功 */
	private static final int MSG_SET_REMINDER_SUCCEED = 0;
	/** 打开页面码 */
	public final static int REQUEST_CODE_OPEN = 11;
	/** 返回页面码 */
	public final static int RESULT_CODE_BACK = 12;
	private static final String TAG = ReminderPage.class.getSimpleName();
	/** 更改习惯提醒的参数 */
	private MyHabit mHabitHolder;
	/**** 布局内容 */
	private View mDot;
	private View mReminderType;
	private View mReminderTemark;
	private TextView mTvReminderType;
	private TextView mTvReminderRemark;
	private LinearLayout mRlReminderSolution;
	private SwitchButton mReminderAfterCheckBtn;
	/** 周一到周日显示控件 **/
	private TextView[] mWeekdayViews = new TextView[WEEK_DAY_NUM];
	/** 开启习惯提醒 */
	private SwitchButton mSettingReminderCheckBtn;
	/** 设置提醒的部分，包括周一到周日以及提醒时间 */
	private LinearLayout mLlSetReminderPart;
	/** 提醒时间的时、分选择器 */
	private NumberPicker mHourPicker, mMinutePicker;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set while the reminder switch is synced from code, so its listener does not open or cancel
	 * the alarm.
	 */
	private boolean mIgnoreChange;
	/**
	 * The habit's on/off value when the page opened; the back button writes it back because the
	 * reminder switch changes the habit directly.
	 */
	private int mTempAlarmIsOn;

	public ReminderPage(Context context) {
		super(context);
	}

	/**
	 * Entries must be in the order built by editReminderSuccess: id, minutes since midnight,
	 * remark, type, repeat pattern, on flag, is-reminder flag; each cast throws if a type does not
	 * match. Both outcomes are passed on as page messages rather than handled inside the callback.
	 */
	private void setAlarm(List<Object> paramList) {
		HabitAPI.setAlarm((Long) paramList.get(0),
			(Integer) paramList.get(1), (String) paramList.get(2),
			(Integer) paramList.get(3), (String) paramList.get(4),
			(Integer) paramList.get(5), (Integer) paramList.get(6),
			new RequestResultListener() {
				@Override
				public void requestSuccess(String response) {
					// A response that parses but has a false flag counts as a failure, the same as
					// a network error.
					final boolean isSucc = HabitAPI.parse(response, null, null).mFlag;
					if (isSucc) {
						sendMessageToPage(MSG_SET_REMINDER_SUCCEED);
					} else {
						sendMessageToPage(MSG_SET_REMINDER_FAILED);
					}
				}

				@Override
				public void requestError(VolleyError error) {
					sendMessageToPage(MSG_SET_REMINDER_FAILED);
				}
			}, TAG);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Dismisses the loading dialog shown by editReminderSuccess first, whichever result
		// arrived.
		loadingDialogDismiss();
		switch (msg.what) {
		case MSG_SET_REMINDER_SUCCEED:
			Toast.makeText(getContext(),
				getString(R.string.set_reminder_succ), Toast.LENGTH_SHORT)
				.show();

			// Re-schedules device alarms from the whole habit list, which by now holds the values
			// just saved.
			ZZAlarmManager.refreshAlarms(getContext(),
				getApplication().getMyHabitsDao().getData());
			UserGuideStore.setHasHabbitRefresh(false);
			// 如果没显示过"如何解决闹钟问题",弹出页面:
			if (!UserGuideStore.hasShowAlarmSure()) {
				UserGuideStore.setHasShowAlarmSolution();
				UserGuideStore.setHasShowAlarmSure();
				mDot.setVisibility(View.GONE);
				Intent intent = new Intent(getContext(),
					AlarmFailExplainActivity.class);
				intent.putExtra("extra_first_enter", true);
				getContext().startActivity(intent);
			}
			MobclickAgent.onEvent(getContext(), "SET_REMINDER");
			// RESULT_CODE_BACK is set only on success; the failure branch finishes without a
			// result code.
			getActivity().setResult(RESULT_CODE_BACK);
			getActivity().finish();
			break;
		case MSG_SET_REMINDER_FAILED:
			Toast.makeText(getContext(),
				getString(R.string.set_reminder_failed), Toast.LENGTH_SHORT)
				.show();
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the callback from a successful server cancel and rebuilds local alarms from the
	 * current habit list.
	 */
	private void deleteReminderSucc() {
		loadingDialogDismiss();
		ZZAlarmManager.refreshAlarms(getContext(),
			getApplication().getMyHabitsDao().getData());
		UserGuideStore.setHasUserRefresh(false);
		UserGuideStore.setHasHabbitRefresh(false);
		Toast.makeText(getContext(),
			getString(R.string.delete_reminder_succ), Toast.LENGTH_SHORT)
			.show();
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_reminder, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.set_reminder));
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		int pos = getIntent().getIntExtra("extra_habit_index", 0);
		// Falls back to index 0 when the extra is absent; a null habit closes the page before any
		// view uses it.
		mHabitHolder = getApplication().getMyHabitsDao().getItem(pos);
		if (mHabitHolder == null) {
			getActivity().finish();
			return;
		}
		mTempAlarmIsOn = mHabitHolder.getAlarmIsOn();
	}

	private void loadingDialogDismiss() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		super.initView();
		// Order matters: the pickers need their ranges before initDefaultViews sets the habit's
		// stored time, which replaces the current-time default.
		bindViews();
		initTimePicker();
		initDefaultViews();
	}

	private void bindViews() {
		mReminderType = findViewById(R.id.rl_reminder_type);
		mReminderTemark = findViewById(R.id.rl_reminder_remark);
		mTvReminderType = (TextView) findViewById(R.id.tv_reminder_type);
		mTvReminderRemark = (TextView) findViewById(R.id.tv_reminder_remark);
		mRlReminderSolution = (LinearLayout) findViewById(R.id.rl_reminder_solution);
		mReminderAfterCheckBtn = (SwitchButton) findViewById(R.id.msgset_no_reminder_remark_today);
		// "如何解决闹钟问题"是有新内容
		mDot = findViewById(R.id.view_dot);
		mSettingReminderCheckBtn = (SwitchButton) findViewById(R.id.msgset_reminder_remark_today);
		/** 设置提醒的部分，包括周一到周日以及提醒时间 **/
		mLlSetReminderPart = (LinearLayout) findViewById(R.id.ll_set_reminder_part);
		
		final int weekday_width = Tool.dip2px(32);
		// The seven circles share the row width left after 12 dp padding on each side; each gets
		// equal margins on both sides, so the space is split into 14. If dip2px(12) is 36 and
		// dip2px(32) is 96 on a 1080-pixel screen: (1080 - 72 - 672) / 14 = 24 pixels per margin.
		final int divider_width = (Tool.getScreenW() - 2 * Tool.dip2px(12) - weekday_width * 7) / 14;
		for (int i = 0; i < 7; i++) {
			// Relies on the seven weekday view ids being consecutive integers starting at
			// tv_setting_weekday_7.
			mWeekdayViews[i] = (TextView) findViewById(R.id.tv_setting_weekday_7 + i);
			mWeekdayViews[i].setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams tv_params = (android.widget.LinearLayout.LayoutParams) mWeekdayViews[i].getLayoutParams();
			tv_params.leftMargin = divider_width;
			tv_params.rightMargin = divider_width;
			tv_params.width = weekday_width;
			tv_params.height = weekday_width;
			mWeekdayViews[i].setLayoutParams(tv_params);
		}
		// The weekday and time section is shown only while the habit's alarm is on; the switch
		// listener toggles it afterwards.
		if (alarmIsOn()) {
			mLlSetReminderPart.setVisibility(View.VISIBLE);
		} else{
			mLlSetReminderPart.setVisibility(View.GONE);
		}
		mHourPicker = (NumberPicker) findViewById(R.id.time_picker_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.time_picker_minute);
		mLoadingDialog = new LoadingDialog(getContext());
	}

	private void initTimePicker() {
		/** 设置开始提醒时间 */
		mHourPicker.setMaxValue(23);
		mHourPicker.setMinValue(0);
		mHourPicker.setFocusable(true);
		mHourPicker.setFocusableInTouchMode(true);
		mHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setFocusable(true);
		mMinutePicker.setFocusableInTouchMode(true);
		mMinutePicker.setFormatter(NumberPicker.getTwoDigitFormatter());

		// These values are only a default; initDefaultViews replaces them with the habit's stored
		// time.
		Calendar now = Calendar.getInstance(Locale.getDefault());
		now.setTimeInMillis((System.currentTimeMillis()));
		mHourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
		mMinutePicker.setValue(now.get(Calendar.MINUTE));
	}

	private void initDefaultViews() {
		// Type 0 shows the alarm-clock label and any other value the notification-bar label;
		// getAlarmType maps the label back.
		if (mHabitHolder == null) {
			getActivity().finish();
		} else {
			// 初始化提醒类型
			if (mHabitHolder.getAlarmType() == 0)
				mTvReminderType.setText(getString(R.string.type_alarmclock));
			else
				mTvReminderType.setText(getString(R.string.type_notificationbar));
			// 设置星期显示，同时初始化默认实心圆的颜色
			String recycle = mHabitHolder.getAlarmRecyle();
			if (TextUtils.isEmpty(recycle)) {
				// An empty or null pattern means every day is selected.
				recycle = CHAR_ALARM_ON+""+CHAR_ALARM_ON+""+CHAR_ALARM_ON+""+CHAR_ALARM_ON+""+CHAR_ALARM_ON+""+CHAR_ALARM_ON+""+CHAR_ALARM_ON+"";
			}
			// The length check keeps a shorter stored pattern from throwing; weekdays past its end
			// keep their layout state. For example "1100000" selects the first two views and greys
			// the rest.
			for (int i = 0; i < 7 && i < recycle.length(); i++) {
				if (recycle.charAt(i) == CHAR_ALARM_ON) {
					mWeekdayViews[i].setSelected(true);
					mWeekdayViews[i].setBackgroundResource(R.drawable.bg_round_theme_color);
				} else{
					mWeekdayViews[i].setSelected(false);
					mWeekdayViews[i].setBackgroundResource(R.drawable.bg_round_gray_color);
				}
			}

			// 设置提醒备注
			String remark = mHabitHolder.getAlarmRemark();
			// A literal "null" string is treated as no remark.
			if (!TextUtils.isEmpty(remark) && !remark.equals("null")) {
				mTvReminderRemark.setText(remark);
			} else {
				mTvReminderRemark.setText("");
			}
			// 设置提醒时间
			int alarmClock = mHabitHolder.getAlarmClock();
			// The stored time is minutes since midnight: 510 gives hour 8 and minute 30.
			mHourPicker.setValue(alarmClock / 60);
			mMinutePicker.setValue(alarmClock % 60);
			
			int mIsOnAfterToday = mHabitHolder.getIsReminder();

			mReminderType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ListViewDialog listViewDialog = new ListViewDialog(getContext(), 
							getStringArray(R.array.reminder_type), new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// Only the label changes here; getAlarmType reads it back when
									// the user presses complete.
									if (arg2 == 0) {
										mTvReminderType.setText(getString(R.string.type_alarmclock));
									} else if (arg2 == 1) {
										mTvReminderType.setText(getString(R.string.type_notificationbar));
									}
								}
							});
					listViewDialog.setTitleText(R.string.hint_alarm_type);
					listViewDialog.setCanceledOnTouchOutside(true);
					listViewDialog.show();
				}
			});
			
			mReminderTemark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final EditTextDialog dialog = new EditTextDialog(getContext());
					dialog.setDefaultText(mTvReminderRemark.getText())
						.setTitleText(R.string.hint_alarm_remark)
						.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

							@Override
							public void onClick() {
								String newSignature = dialog.getInputText();
								// The remark is kept only in the label until complete, where
								// getRemark reads it.
								mTvReminderRemark.setText(newSignature);
								dialog.dismiss();
							}
						}).show();
				}
			});
			
			// 激活"如何解决闹钟问题"
			mRlReminderSolution.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UserGuideStore.setHasShowAlarmSolution();
					mDot.setVisibility(View.GONE);
					Intent intent = new Intent(getContext(), AlarmFailExplainActivity.class);
					getContext().startActivity(intent);
				}
			});
			mReminderAfterCheckBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unlike the other fields, this flag is written into the habit at once.
					mHabitHolder.setIsReminder(isChecked ? 1 : 0);
				}
			});
			// The listener is attached before this call, so a change here also writes the flag
			// back into the habit.
			mReminderAfterCheckBtn.setChecked(mIsOnAfterToday == 1);
			mSettingReminderCheckBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!mIgnoreChange) {
						if (isChecked) {
							// The alarmIsOn checks make a repeated state a no-op, so the habit and
							// section visibility change only on a real transition.
							if (mHabitHolder != null && !alarmIsOn()) {
								mHabitHolder.openAlarm();
								mLlSetReminderPart.setVisibility(View.VISIBLE);
							}
						} else {
							if (mHabitHolder != null && alarmIsOn()) {
								mHabitHolder.cancelAlarm();
								mLlSetReminderPart.setVisibility(View.GONE);
							}
						}
					}
				}
			});
			mIgnoreChange = true;
			mSettingReminderCheckBtn.setChecked(alarmIsOn());
			mIgnoreChange = false;
			
		}
	}

	public boolean alarmIsOn() {
		return mHabitHolder != null && mHabitHolder.getAlarmIsOn() == 1;
	}

	@Override
	public void initOthers() {
		super.initOthers();

		((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.complete));
		
		((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editReminderSuccess();
			}
		});
		
		((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel path: the habit object may have been changed by the switch, so its
				// original on/off value is put back before leaving.
				mHabitHolder.setAlarm(mTempAlarmIsOn);
				getActivity().finish();
			}
		});

		// A view's selected state is what getRecycle reads, so the background is kept in step with
		// it on each tap.
		for (int i = 0; i < 7; i++) {
			mWeekdayViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TextView view = (TextView) arg0;
					view.setSelected(!view.isSelected());
					if (view.isSelected()) {
						view.setBackgroundResource(R.drawable.bg_round_theme_color);
					} else{
						view.setBackgroundResource(R.drawable.bg_round_gray_color);
					}
				}
			});
		}
		// The red dot stays visible until the alarm-solution guide has been opened once.
		mDot.setVisibility(UserGuideStore.hasShowAlarmSolution() ? View.GONE : View.VISIBLE);
	}

	private void editReminderSuccess() {
		if (alarmIsOn()) {
			// The picker time, remark label, type label and weekday selections are committed to
			// the habit before its getters fill the request list, so the request carries the new
			// values.
			mHabitHolder.setAlarm(getMinutesTo00(), getRemark(), getAlarmType(), getIsOn(), getRecycle());
			List<Object> paramList = new ArrayList<Object>();
			paramList.add(mHabitHolder.getId());
			paramList.add(mHabitHolder.getAlarmClock());
			paramList.add(mHabitHolder.getAlarmRemark());
			paramList.add(mHabitHolder.getAlarmType());
			paramList.add(mHabitHolder.getAlarmRecyle());
			paramList.add(mHabitHolder.getAlarmIsOn());
			paramList.add(mHabitHolder.getIsReminder());
			setAlarm(paramList);
			// Dismissed in handleMessage once the request reports success or failure.
			mLoadingDialog.show();
		} else {
			try {
				// Any exception from the local delete or the request is printed, and the page
				// still closes.
				deleteHabbitAlarm();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			getActivity().finish();
		}
	}

	private void deleteHabbitAlarm() {
		// The habit id is narrowed to an int for the local alarm id.
		Alarms.deleteAlarm(getContext(), (int)mHabitHolder.getId());
		mHabitHolder.cancelAlarm();
		HabitAPI.cancelAlarm(mHabitHolder.getId(), new RequestResultListener() {
			@Override
			public void requestSuccess(String response) {
				final boolean isSucc = HabitAPI.parse(response, null, null).mFlag;
				if (isSucc) {
					deleteReminderSucc();
				} else {
					Toast.makeText(getContext(),
						getString(R.string.delete_reminder_failed),
						Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed on both the success and the false-flag path.
				loadingDialogDismiss();
			}

			@Override
			public void requestError(VolleyError error) {
				loadingDialogDismiss();
				Tool.showToast("操作失败,"
					+ VolleyErrorHelper.getMessage(error, mContext));
			}
		}, TAG);
		mLoadingDialog.show();
	}

	private int getHour() {
		return mHourPicker.getValue();
	}

	private int getMinute() {
		return mMinutePicker.getValue();
	}

	/**
	 * Minutes since midnight, the unit initDefaultViews reads back: 8 hours 30 minutes gives 510.
	 */
	private int getMinutesTo00() {

		int h = getHour();
		int m = getMinute();
		return h * 60 + m;
	}

	/** 获取提醒方式，“通知栏”或者“闹钟” */
	private int getAlarmType() {
		// Anything other than the notification-bar label, including the alarm-clock label, counts
		// as type 0.
		if (mTvReminderType.getText().equals(getString(R.string.type_notificationbar)))
			return 1;
		return 0;
	}

	/** 获取提醒内容，即设置提醒备注 */
	private String getRemark() {
		return mTvReminderRemark.getText().toString();
	}

	/** 是否开启提醒 */
	private int getIsOn() {
		return 1;
	}
	
	/** 星期数，答案是7位数字 */

	private String getRecycle() {
		String recycle = "";
		// Character i is CHAR_ALARM_ON when mWeekdayViews[i] is selected, so Monday and Tuesday
		// selected in the first two views gives "1100000".
		for (int i = 0; i < 7; i++) {
			recycle += (mWeekdayViews[i].isSelected() ? CHAR_ALARM_ON : CHAR_ALARM_OFF);
		}
		if (recycle.length() < 7) {
			recycle = CHAR_ALARM_ON + "" + CHAR_ALARM_ON + "" + CHAR_ALARM_ON + "" + CHAR_ALARM_ON + "" + CHAR_ALARM_ON + "" + CHAR_ALARM_ON + "" + CHAR_ALARM_ON;
		}
		return recycle;
	}
}
