/*
 * Hosts an ACTUserDetailPage via initPage and hands back presses to it; the inherited back
 * handling is never invoked here, so the page alone decides.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTUserDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTUserDetailActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTUserDetailPage(this);
	}
	
	@Override
	public void onBackPressed() {
		((ACTUserDetailPage)getBasePage()).onBackPressed();
	}

}
