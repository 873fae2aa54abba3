/*
 * Hosts the contract description screen by returning from initPage a ContractDescPage built on
 * this activity.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractDescPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约说明页
 */
public class ContractDescActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ContractDescPage(this);
	}

}
