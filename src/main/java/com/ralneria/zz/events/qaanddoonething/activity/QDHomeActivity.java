/*
 * Activity that supplies a QDHomePage, built with the flag true, as its page through initPage for
 * the base to host.
 */
package com.ralneria.zz.events.qaanddoonething.activity;

import com.ralneria.zz.events.qaanddoonething.page.QDHomePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class QDHomeActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new QDHomePage(this, true);
    }
}
