package com.ralneria.zz.activity;

import com.ralneria.zz.page.BlackListPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * BlackListActivity
 *
 */
public class BlackListActivity extends BaseFragmentActivity {
    /**
     * Thin host; everything the user sees comes from BlackListPage.
     */
    @Override
    public BasePage initPage() {
        return new BlackListPage(this);
    }
}
