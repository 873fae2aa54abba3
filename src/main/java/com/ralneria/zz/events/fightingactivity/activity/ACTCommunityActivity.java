/*
 * Hosts the community pager screen: initPage gives BaseActivity a new ACTCommunityPagerPage built
 * around this activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTCommunityActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTCommunityPagerPage(this);
	}

}
