package com.ralneria.zz.activity.community;

import com.ralneria.zz.page.community.CommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class CommunityActivity extends BaseActivity {

	/**
	 * Screen whose content is the CommunityPagerPage returned from initPage.
	 */
	@Override
	public BasePage initPage() {

		return new CommunityPagerPage(this);
	}

}
