/*
 * Screen hosting a MindDetailRefreshViewPage, created in initPage with this activity passed to its
 * constructor.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.mindfeeds.MindDetailRefreshViewPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class MindDetailRefreshActivity extends BaseActivity{
    @Override
    public BasePage initPage() {
        return new MindDetailRefreshViewPage(this);
    }
}
