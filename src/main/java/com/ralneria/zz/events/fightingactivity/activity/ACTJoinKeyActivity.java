/*
 * Hosts the join-key screen: initPage gives BaseActivity a new ACTJoinKeyPage built around this
 * activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTJoinKeyPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTJoinKeyActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ACTJoinKeyPage(this);
    }
}
