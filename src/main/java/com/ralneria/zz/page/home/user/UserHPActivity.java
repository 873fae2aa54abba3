package com.ralneria.zz.page.home.user;

import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class UserHPActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new UserHPPagerPage(this);
	}

}
