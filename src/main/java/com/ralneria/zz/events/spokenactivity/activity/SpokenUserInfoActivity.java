/*
 * Shows a SpokenUserInfoPage. While building the page it registers itself with ZZActivityManager,
 * so that manager tracks this activity.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.events.spokenactivity.page.SpokenUserInfoPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenUserInfoActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        ZZActivityManager.getInstance().addActivity(this);
        return new SpokenUserInfoPage(this);
    }
}
