package com.ralneria.zz.page.checkin.pic;

import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * This activity only supplies its page. PicOrTakeImagePage2 holds the screen.
 */
public class PickOrTakeImageActivity extends BaseFragmentActivity {

	@Override
	public BasePage initPage() {
		return new PicOrTakeImagePage2(this);
	}

}
