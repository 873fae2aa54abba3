/*
 * Hosts the about-us screen by returning a new AboutUsPage, constructed with this activity, from
 * initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.AboutUsPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AboutUsActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new AboutUsPage(this);
    }


}
