/*
 * Hosts the ReadCommunityPagerPage; initPage() only builds that page, and everything else is
 * inherited from BaseActivity.
 */
package com.ralneria.zz.events.readactivity.activity;

import com.ralneria.zz.events.readactivity.page.ReadCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ReadCommunityActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ReadCommunityPagerPage(this);
    }

}
