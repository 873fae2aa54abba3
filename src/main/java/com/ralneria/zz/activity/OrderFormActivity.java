/*
 * Screen that builds an OrderFormPage for the framework base activity, always passing false as the
 * second argument.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.OrderFormPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * OrderFormActivity
 *
 */

public class OrderFormActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new OrderFormPage(this, false);
    }
}
