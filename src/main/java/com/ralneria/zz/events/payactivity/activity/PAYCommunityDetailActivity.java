/*
 * Hosts a PAYCommunityDetailPage built with this activity; the page supplies all content and
 * behaviour of the screen.
 */
package com.ralneria.zz.events.payactivity.activity;

import com.ralneria.zz.events.payactivity.page.PAYCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class PAYCommunityDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new PAYCommunityDetailPage(this);
    }
}
