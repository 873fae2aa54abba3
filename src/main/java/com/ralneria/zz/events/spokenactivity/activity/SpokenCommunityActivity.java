/*
 * Hosts a SpokenCommunityPagerPage and adds no behaviour beyond creating that page in initPage.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.events.spokenactivity.page.SpokenCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenCommunityActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new SpokenCommunityPagerPage(this);
    }

}
