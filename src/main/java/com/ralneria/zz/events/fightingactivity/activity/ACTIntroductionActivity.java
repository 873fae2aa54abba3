/*
 * Hosts the introduction screen: initPage gives BaseActivity a new ACTIntroductionPage built
 * around this activity, and adds nothing else.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTIntroductionPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTIntroductionActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ACTIntroductionPage(this);
    }

}
