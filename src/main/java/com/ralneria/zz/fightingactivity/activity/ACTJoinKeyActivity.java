package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTJoinKeyPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Screen whose content and behaviour come wholly from ACTJoinKeyPage.
 */
public class ACTJoinKeyActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ACTJoinKeyPage(this);
	}

}
