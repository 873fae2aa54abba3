/*
 * Overrides initPage to hand BaseActivity a new ACTJoinKeyPage constructed with this activity on
 * each call.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTJoinKeyPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTJoinKeyActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTJoinKeyPage(this);
	}

}
