/*
 * Screen that supplies a BlackListPage to the framework base activity and adds no behaviour beyond
 * that.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.BlackListPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * BlackListActivity
 *
 */
public class BlackListActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new BlackListPage(this);
    }
}
