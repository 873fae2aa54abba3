/*
 * Hosts the contract introduction screen; ContractHabitAdapter opens it with pactId, name and
 * habitId extras, and initPage returns a ContractIntroducePage.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractIntroducePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约介绍页面
 */
public class ContractIntroduceActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ContractIntroducePage(this);
	}
}
