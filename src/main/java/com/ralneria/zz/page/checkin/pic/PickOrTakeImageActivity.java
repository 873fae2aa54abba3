/*
 * Activity whose content is a PicOrTakeImagePage2, created in initPage for the BaseActivity
 * framework to host.
 */
package com.ralneria.zz.page.checkin.pic;

import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class PickOrTakeImageActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new PicOrTakeImagePage2(this);
	}

}
