/*
 * Overrides initPage to hand BaseActivity a new ACTCommunityPagerPage constructed with this
 * activity, a fresh page per call.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTCommunityActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTCommunityPagerPage(this);
	}

}
