package com.ralneria.zz.events.contractactivity.activity;

import com.ralneria.zz.events.contractactivity.page.ContractIntroducePage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 契约介绍页面
 */
public class ContractIntroduceActivity extends BaseFragmentActivity {

	/**
	 * Creating ContractIntroducePage is the whole of this activity's behaviour.
	 */
	@Override
	public BasePage initPage() {
		return new ContractIntroducePage(this);
	}
}
