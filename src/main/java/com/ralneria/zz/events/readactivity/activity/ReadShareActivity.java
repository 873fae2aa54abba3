/*
 * Hosts a ReadSharePage, built with true as its second constructor argument; everything else is
 * inherited from BaseActivity.
 */
package com.ralneria.zz.events.readactivity.activity;

import com.ralneria.zz.events.readactivity.page.ReadSharePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ReadShareActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new ReadSharePage(this, true);
    }
}
