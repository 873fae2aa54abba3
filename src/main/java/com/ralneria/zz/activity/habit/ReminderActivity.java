/*
 * Activity for changing, adding, deleting or toggling reminders, all handled by the ReminderPage
 * it returns.
 */
package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.ReminderPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 关于提醒的修改、添加、删除或改变状态等
 */
public class ReminderActivity extends BaseActivity {

	@Override
	public BasePage initPage() {

		return new ReminderPage(ReminderActivity.this);
	}

}
