/*
 * Activity whose own logic is only giving BaseActivity a DoubleWebViewPage built with this
 * activity as its host.
 */
package com.ralneria.zz.events.doublehundredactivity.activity;

import com.ralneria.zz.events.doublehundredactivity.page.DoubleWebViewPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class DoubleWebViewActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new DoubleWebViewPage(this);
    }
}
