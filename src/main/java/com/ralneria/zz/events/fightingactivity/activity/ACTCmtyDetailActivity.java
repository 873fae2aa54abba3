/*
 * Hosts the community detail screen: initPage gives BaseActivity a new ACTCmtyDetailPage built
 * around this activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTCmtyDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTCmtyDetailActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ACTCmtyDetailPage(this);
    }
}
