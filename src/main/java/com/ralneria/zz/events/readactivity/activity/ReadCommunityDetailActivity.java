/*
 * Hosts the ReadCommunityDetailPage; initPage() only builds that page, and everything else is
 * inherited from BaseActivity.
 */
package com.ralneria.zz.events.readactivity.activity;

import com.ralneria.zz.events.readactivity.page.ReadCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ReadCommunityDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new ReadCommunityDetailPage(this);
    }
}
