/*
 * Hosts the result screen: initPage gives BaseActivity a new ACTResultPage built around this
 * activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTResultPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTResultActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTResultPage(this);
	}

}
