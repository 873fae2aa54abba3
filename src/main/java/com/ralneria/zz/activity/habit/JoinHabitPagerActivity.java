/*
 * Activity that shows a JoinHabitPagerPage and records itself in a static field when its page is
 * built.
 */
package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.JoinHabitPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class JoinHabitPagerActivity extends BaseActivity {
	private JoinHabitPagerPage mJoinHabitPagerPage;
	/**
	 * Points at the activity whose initPage ran most recently, and is null until then.
	 */
	public static JoinHabitPagerActivity instance = null;

	@Override
	public BasePage initPage() {
		mJoinHabitPagerPage = new JoinHabitPagerPage(JoinHabitPagerActivity.this);
		instance = this;
		return mJoinHabitPagerPage;
	}
}
