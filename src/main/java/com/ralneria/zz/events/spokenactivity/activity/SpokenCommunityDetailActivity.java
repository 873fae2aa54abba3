/*
 * Hosts a SpokenCommunityDetailPage, created in initPage, and adds no behaviour of its own.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.events.spokenactivity.page.SpokenCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenCommunityDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new SpokenCommunityDetailPage(this);
    }
}
