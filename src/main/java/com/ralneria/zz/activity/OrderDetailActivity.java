/*
 * Screen whose only content is an OrderDetailPage, handed to the framework base activity from
 * initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.OrderDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * OrderDetailActivity
 *
 */

public class OrderDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new OrderDetailPage(this);
    }
}
