/*
 * Activity for creating and editing a reminder, with all of its content supplied by
 * ReminderSetPage.
 */
package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.ReminderSetPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 创建和修改提醒
 */
public class ReminderSetActivity extends BaseActivity {

	@Override
	public BasePage initPage() {

		return new ReminderSetPage(ReminderSetActivity.this);
	}

}
