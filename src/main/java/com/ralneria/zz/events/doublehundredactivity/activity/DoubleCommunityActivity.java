/*
 * Activity that gives BaseActivity a DoubleCommunityPage, built with this activity and a flag set
 * to true, as its page.
 */
package com.ralneria.zz.events.doublehundredactivity.activity;

import com.ralneria.zz.events.doublehundredactivity.page.DoubleCommunityPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class DoubleCommunityActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new DoubleCommunityPage(this, true);
    }

}
