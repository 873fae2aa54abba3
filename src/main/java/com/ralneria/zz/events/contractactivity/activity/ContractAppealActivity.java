/*
 * Hosts the appeal screen: initPage builds a ContractAppealPage and gives it this photo-taking
 * activity as both constructor arguments.
 */
package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractAppealPage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约 - 申诉 页面
 */
public class ContractAppealActivity extends TakePhotoFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ContractAppealPage(this, this);
	}
}
