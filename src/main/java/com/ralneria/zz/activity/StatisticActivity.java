/*
 * Activity whose whole content is the StatisticPagerPage returned from initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.statistics.StatisticPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class StatisticActivity extends BaseActivity {

	@Override
	public BasePage initPage() {

		return new StatisticPagerPage(StatisticActivity.this);
	}

}
