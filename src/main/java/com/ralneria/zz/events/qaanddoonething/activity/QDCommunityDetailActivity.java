/*
 * Activity whose only job is to supply a QDCommunityDetailPage as its page through initPage for
 * the base activity to host.
 */
package com.ralneria.zz.events.qaanddoonething.activity;

import com.ralneria.zz.events.qaanddoonething.page.QDCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class QDCommunityDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new QDCommunityDetailPage(this);
    }
}
