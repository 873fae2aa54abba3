/*
 * Uses TakePhotoFragmentActivity to host an ACTRecordPage, passing this activity as both
 * constructor arguments, and routes back presses to that page without calling the inherited
 * handler.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTRecordPage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTRecordActivity extends TakePhotoFragmentActivity {

	@Override
	public BasePage initPage() {
		return new ACTRecordPage(this, this);
	}
	
	@Override
	public void onBackPressed() {
		ACTRecordPage page = (ACTRecordPage)getBasePage();
		page.onBackPressed();
	}
}
