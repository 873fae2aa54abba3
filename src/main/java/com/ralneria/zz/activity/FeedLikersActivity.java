/*
 * Screen whose content is a FeedLikersPage, supplied to the framework base activity through
 * initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.FeedLikersPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class FeedLikersActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new FeedLikersPage(this);
    }
}
