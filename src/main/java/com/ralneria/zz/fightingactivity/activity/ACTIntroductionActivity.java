/*
 * Overrides initPage to hand BaseActivity a new ACTIntroductionPage constructed with this
 * activity, a fresh page per call.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTIntroductionPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTIntroductionActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new ACTIntroductionPage(this);
	}

}
