/*
 * Hosts a SpokenUserDetailPage, built with this activity and the flag true, and adds nothing else.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.events.spokenactivity.page.SpokenUserDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenUserDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new SpokenUserDetailPage(this, true);
    }
}
