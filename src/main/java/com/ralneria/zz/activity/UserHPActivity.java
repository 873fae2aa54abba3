/*
 * Activity whose whole content is the UserHPPagerPage returned from initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.user.UserHPPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class UserHPActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new UserHPPagerPage(UserHPActivity.this);
	}

}
