/*
 * Hosts the screen shown after a contract purchase succeeds, returning a ContractPaySuccessPage
 * built on this fragment activity from initPage.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractPaySuccessPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 购买契约成功页面
 */
public class ContractPaySuccessActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ContractPaySuccessPage(this);
	}
}
