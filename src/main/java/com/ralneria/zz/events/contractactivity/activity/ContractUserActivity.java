/*
 * Hosts the user screen, returning from initPage a ContractUserPage built on this activity with
 * true as its second argument.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractUserPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 用户页面
 */

public class ContractUserActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ContractUserPage(this, true);
	}

}
