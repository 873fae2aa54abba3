/*
 * Hosts ACTUserDetailPage, built around this activity, and hands the Back key to that page.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTUserDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTUserDetailActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ACTUserDetailPage(this);
    }

    /**
     * No super call here, so Back closes the activity only if the page itself finishes it.
     */
    @Override
    public void onBackPressed() {
        getBasePage().onBackPressed();
    }

}
