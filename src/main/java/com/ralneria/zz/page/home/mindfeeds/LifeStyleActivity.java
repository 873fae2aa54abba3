/*
 * Activity whose page is a LifeStylePage built from this activity through initPage.
 */
package com.ralneria.zz.page.home.mindfeeds;

import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class LifeStyleActivity extends BaseActivity{

	@Override
	public BasePage initPage() {
		return new LifeStylePage(this);
	}

}
