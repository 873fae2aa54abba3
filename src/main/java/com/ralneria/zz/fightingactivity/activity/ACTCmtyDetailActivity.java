package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTCmtyDetailPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Screen whose content and behaviour come wholly from ACTCmtyDetailPage.
 */
public class ACTCmtyDetailActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ACTCmtyDetailPage(this);
	}

}
