/*
 * Screen hosting a NotificationPagerPage from the semsg page package, supplied to the framework
 * base activity through initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.semsg.page.NotificationPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * NotificationActivity
 *
 */
public class NotificationActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new NotificationPagerPage(this);
    }
}
