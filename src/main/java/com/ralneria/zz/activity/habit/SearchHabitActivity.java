/*
 * Screen host whose only job is to return, from initPage, a SearchHabitPage bound to this
 * activity.
 */
package com.ralneria.zz.activity.habit;

import com.ralneria.zz.page.habit.SearchHabitPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 搜索习惯 / 创建习惯
 */
public class SearchHabitActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new SearchHabitPage(SearchHabitActivity.this);
	}

}
