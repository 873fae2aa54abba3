/*
 * Hosts the contract record screen: initPage builds a ContractRecordPage and passes this
 * photo-taking activity as both constructor arguments.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractRecordPage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约记录页面
 */
public class ContractRecordActivity extends TakePhotoFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ContractRecordPage(this, this);
	}
}
