/*
 * Activity whose own logic is only giving BaseActivity a DoubleCommunityDetailPage built with this
 * activity as its host.
 */
package com.ralneria.zz.events.doublehundredactivity.activity;

import com.ralneria.zz.events.doublehundredactivity.page.DoubleCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class DoubleCommunityDetailActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new DoubleCommunityDetailPage(this);
    }
}
