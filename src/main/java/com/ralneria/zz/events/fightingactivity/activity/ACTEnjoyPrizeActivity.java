/*
 * Hosts the prize screen: initPage gives BaseActivity a new ACTEnjoyPrizePage built around this
 * activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTEnjoyPrizePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTEnjoyPrizeActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTEnjoyPrizePage(this);
	}

}
