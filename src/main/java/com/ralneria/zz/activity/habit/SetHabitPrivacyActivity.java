/*
 * Activity for setting a habit's visibility range, with all of its content supplied by
 * SetHabitPrivacyPage.
 */
package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.SetHabitPrivacyPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 设置可见范围
 */
public class SetHabitPrivacyActivity extends BaseActivity {

	@Override
	public BasePage initPage() {

		return new SetHabitPrivacyPage(SetHabitPrivacyActivity.this);
	}

}
