/*
 * Shows the settings menu for a habit passed in as a string extra, with entries that open the
 * reminder page, the privacy page and a share dialog, plus a toggle for a guide flag. The reminder
 * and privacy pages are opened by the habit's position in the habits DAO. On any return the habit
 * is read again from the DAO by id to refresh the reminder and privacy labels, and the page closes
 * if it is no longer found.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.habit.ReminderActivity;
import com.ralneria.zz.activity.habit.SetHabitPrivacyActivity;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;

public class ReminderSetPage extends BasePage implements View.OnClickListener {
	/** "提醒设置"的打开页面码 */
	public final static int REQUEST_CODE_OPEN = 0x9001;
	/**
	 * Carries the habit in the string form that MyHabit.fromString reads.
	 */
	public static final String EXTRA_HABIT_STRING = "extra_habit_string";
	public static final String EXTRA_FIRST_ENTER = "extra_first_enter";
	private TextView mReminderText, mPrivacyText;
	private CheckedTextView mShowSet;
	private MyHabit mHabitHolder;
	/** 判断是否是第一次进入，第一次进入的话隐藏返回键，第n次(n>=2)进入的话显示返回键 */
	private boolean mFirstEnter;

	public ReminderSetPage(Context context) {
		super(context);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		String habitString = getIntent().getStringExtra(EXTRA_HABIT_STRING);
		mFirstEnter = getIntent().getBooleanExtra(EXTRA_FIRST_ENTER, false);
		// A habit that does not parse closes the page at once.
		mHabitHolder = MyHabit.fromString(habitString);
		if (mHabitHolder == null) {
			getActivity().finish();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		if (mFirstEnter) {
			((TitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);
		}

		((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.complete));
		((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		mReminderText = (TextView) findViewById(R.id.set_tv_reminder);
		// Keeps the layout's original reminder label so onActivityResult can restore it when the
		// alarm is off.
		mReminderText.setTag(mReminderText.getText());
		mPrivacyText = (TextView) findViewById(R.id.set_tv_privacy);
		mShowSet = (CheckedTextView) findViewById(R.id.set_view_show);

		findViewById(R.id.set_rl_reminder).setOnClickListener(this);
		findViewById(R.id.set_ll_privacy).setOnClickListener(this);
		findViewById(R.id.set_tv_share).setOnClickListener(this);
		mShowSet.setOnClickListener(this);
		// The toggle always starts grey and unchecked; it is not initialised from UserGuideStore.
		mShowSet.setBackgroundResource(R.drawable.bg_round_gray_color);
		mShowSet.setChecked(false);
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_reminder_set, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.habit_set));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_rl_reminder:
			Intent intent = new Intent(getContext(), ReminderActivity.class);
			// Both pages receive the habit's current position in the DAO, not its id.
			intent.putExtra("extra_habit_index", getApplication().getMyHabitsDao().getIndexFromHabitId(mHabitHolder.getId()));
			getActivity().startActivityForResult(intent, REQUEST_CODE_OPEN);
			break;
		case R.id.set_ll_privacy:
			Intent intent2 = new Intent(getContext(), SetHabitPrivacyActivity.class);
			intent2.putExtra("extra_habit_index", getApplication().getMyHabitsDao().getIndexFromHabitId(mHabitHolder.getId()));
			getActivity().startActivityForResult(intent2, REQUEST_CODE_OPEN);
			break;
		case R.id.set_view_show:
			CheckedTextView checkView = (CheckedTextView) view;
			// The stored guide flag follows the new checked state, and the background changes with
			// it.
			checkView.toggle();
			if (checkView.isChecked()) {
				checkView.setBackgroundResource(R.drawable.bg_round_theme_color);
				UserGuideStore.setHasShowReminderSet(true);
			} else {
				checkView.setBackgroundResource(R.drawable.bg_round_gray_color);
				UserGuideStore.setHasShowReminderSet(false);
			}
			break;
		case R.id.set_tv_share:
			new ShareDialog(mContext, 0).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither request nor result code is checked, so both labels are refreshed after either
		// child page returns.
		int pos = getApplication().getMyHabitsDao().getIndexFromHabitId(mHabitHolder.getId());
		MyHabit updateHabit = null;
		try {
			updateHabit = getApplication().getMyHabitsDao().getData().get(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (updateHabit == null) {
			getActivity().finish();
		} else {
			if (updateHabit.getAlarmIsOn() == 1) {
				mReminderText.setText(getString(R.string.had_set));
			} else {
				mReminderText.setText((CharSequence) mReminderText.getTag());
			}

			// Privacy codes: 0 all, 1 friends, 2 self; any other value leaves the label as it was.
			switch (updateHabit.getPrivacy()) {
			case 1:
				mPrivacyText.setText(getString(R.string.privacy_for_friends));
				break;
			case 2:
				mPrivacyText.setText(getString(R.string.privacy_for_self));
				break;
			case 0:
				mPrivacyText.setText(getString(R.string.privacy_for_all));
				break;
			default:
				break;
			}
		}
	}
}
