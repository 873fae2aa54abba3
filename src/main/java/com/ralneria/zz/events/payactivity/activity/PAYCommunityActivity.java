/*
 * Hosts a PAYCommunityPage built with this activity and a true flag; all screen behaviour lives in
 * that page.
 */
package com.ralneria.zz.events.payactivity.activity;

import com.ralneria.zz.events.payactivity.page.PAYCommunityPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class PAYCommunityActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new PAYCommunityPage(this, true);
    }
}
