/*
 * Overrides initPage to hand BaseActivity a new ACTEnjoyPrizePage constructed with this activity,
 * a fresh page per call.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTEnjoyPrizePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTEnjoyPrizeActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTEnjoyPrizePage(this);
	}

}
