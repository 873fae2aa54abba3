/*
 * Screen whose only job is to hand the framework an AlarmFailExplainPage built with this activity
 * as its context.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.AlarmFailExplainPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * AlarmFailExplainActivity
 *
 */
public class AlarmFailExplainActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new AlarmFailExplainPage(this);
    }
}
