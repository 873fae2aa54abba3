/*
 * Overrides initPage to hand BaseActivity a new ACTApplyDetailPage constructed with this activity,
 * a fresh page per call.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTApplyDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTApplyDetailActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ACTApplyDetailPage(this);
    }

}
