/*
 * Hosts the leave-request screen: initPage builds a ContractLeavePage and hands this photo-taking
 * activity in as both constructor arguments.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractLeavePage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约 - 请假 页面
 */
public class ContractLeaveActivity extends TakePhotoFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ContractLeavePage(this, this);
	}

}
