/*
 * Hosts the contract home screen in a fragment-capable activity, with initPage returning a
 * ContractHomePage bound to this activity.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractHomePage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约 - 首页 页面
 */
public class ContractHomeActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ContractHomePage(this);
	}

}
