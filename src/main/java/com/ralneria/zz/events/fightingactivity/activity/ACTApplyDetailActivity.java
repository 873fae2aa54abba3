/*
 * Hosts the apply-detail screen: initPage gives BaseActivity a new ACTApplyDetailPage built around
 * this activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTApplyDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTApplyDetailActivity extends BaseActivity {
	

    @Override
    public BasePage initPage() {
        return new ACTApplyDetailPage(this);
    }
}
