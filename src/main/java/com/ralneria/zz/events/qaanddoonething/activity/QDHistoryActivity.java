/*
 * Activity that supplies a QDHistoryPage, built with the flag false, as its page through initPage
 * for the base to host.
 */
package com.ralneria.zz.events.qaanddoonething.activity;

import com.ralneria.zz.events.qaanddoonething.page.QDHistoryPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class QDHistoryActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new QDHistoryPage(this, false);
    }
}
