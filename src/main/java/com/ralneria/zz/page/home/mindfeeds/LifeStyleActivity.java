package com.ralneria.zz.page.home.mindfeeds;

import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class LifeStyleActivity extends BaseFragmentActivity{

	@Override
	public BasePage initPage() {
		// Hosts a LifeStylePage; the page supplies all of this screen's behaviour.
		return new LifeStylePage(this);
	}

}
