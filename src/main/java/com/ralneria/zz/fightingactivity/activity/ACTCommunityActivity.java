package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Screen whose content and behaviour come wholly from ACTCommunityPagerPage.
 */
public class ACTCommunityActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ACTCommunityPagerPage(this);
	}

}
