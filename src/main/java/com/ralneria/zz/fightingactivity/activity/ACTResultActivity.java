/*
 * Overrides initPage to hand BaseActivity a new ACTResultPage constructed with this activity, a
 * fresh page per call.
 */
package com.ralneria.zz.fightingactivity.activity;

import com.ralneria.zz.fightingactivity.page.ACTResultPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTResultActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ACTResultPage(this);
    }

}
