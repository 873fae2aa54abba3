/*
 * Hosts the in-progress contract pager; ContractHabitAdapter starts it with pactId, name and
 * habitId extras, and initPage returns a ContractPlayingPagerPage.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractPlayingPagerPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 正在玩的契约
 */
public class ContractPlayingActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ContractPlayingPagerPage(this);
	}
}
