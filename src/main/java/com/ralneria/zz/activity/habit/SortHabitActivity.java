/*
 * Activity for reordering habits, with all of its content supplied by the SortHabitPage returned
 * from initPage.
 */
package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.SortHabitPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 对习惯排序
 */
public class SortHabitActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new SortHabitPage(SortHabitActivity.this);
	}

}
