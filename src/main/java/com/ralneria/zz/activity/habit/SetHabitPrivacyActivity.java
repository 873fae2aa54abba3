package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.SetHabitPrivacyPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 设置可见范围
 */
public class SetHabitPrivacyActivity extends BaseFragmentActivity {

	/**
	 * Screen whose content is the SetHabitPrivacyPage returned from initPage.
	 */
	@Override
	public BasePage initPage() {

		return new SetHabitPrivacyPage(SetHabitPrivacyActivity.this);
	}

}
