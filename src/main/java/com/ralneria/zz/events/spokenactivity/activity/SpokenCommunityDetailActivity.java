package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.events.spokenactivity.page.SpokenCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenCommunityDetailActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new SpokenCommunityDetailPage(this);
    }
}
