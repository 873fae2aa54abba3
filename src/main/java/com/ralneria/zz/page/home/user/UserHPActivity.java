/*
 * Hosts a UserHPPagerPage as this activity's single page, created in initPage.
 */
package com.ralneria.zz.page.home.user;

import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class UserHPActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new UserHPPagerPage(this);
	}

}
