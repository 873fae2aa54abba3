package com.ralneria.zz.events.payactivity.activity;

import com.ralneria.zz.events.payactivity.page.PAYCommunityPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Hosts the community page, always passing true for its boolean argument.
 */
public class PAYCommunityActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new PAYCommunityPage(this, true);
    }
}
