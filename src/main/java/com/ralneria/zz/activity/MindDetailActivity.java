/*
 * Screen that supplies a MindDetailPage to the framework base activity, built with this activity
 * as its context.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.mindfeeds.MindDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * MindDetailActivity
 *
 */
public class MindDetailActivity extends BaseActivity{

    @Override
    public BasePage initPage() {
        return new MindDetailPage(this);
    }
}
