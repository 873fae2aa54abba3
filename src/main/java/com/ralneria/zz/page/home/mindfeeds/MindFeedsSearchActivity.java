/*
 * Activity whose page is a MindFeedsPagerPage built from this activity through initPage, not a
 * search-specific page.
 */
package com.ralneria.zz.page.home.mindfeeds;

import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class MindFeedsSearchActivity extends BaseActivity {

	@Override
	public BasePage initPage() {
		return new MindFeedsPagerPage(this);
	}

}
