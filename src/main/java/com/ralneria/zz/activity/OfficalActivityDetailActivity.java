/*
 * Overrides initPage to give BaseActivity a new OfficalActivityDetailPage constructed with this
 * activity, creating a fresh page each call.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.semsg.OfficalActivityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class OfficalActivityDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new OfficalActivityDetailPage(this);
    }
}
