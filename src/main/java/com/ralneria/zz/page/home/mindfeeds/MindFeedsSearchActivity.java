package com.ralneria.zz.page.home.mindfeeds;

import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class MindFeedsSearchActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		// This search activity hosts a MindFeedsPagerPage.
		return new MindFeedsPagerPage(this);
	}

}
