package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.events.spokenactivity.page.SpokenCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenCommunityActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new SpokenCommunityPagerPage(this);
    }

}
