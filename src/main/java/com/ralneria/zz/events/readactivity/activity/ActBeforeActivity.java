/*
 * Hosts an ActBeforePage: initPage() only builds that page, and everything else is inherited from
 * BaseActivity.
 */
package com.ralneria.zz.events.readactivity.activity;

import com.ralneria.zz.events.readactivity.page.ActBeforePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ActBeforeActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new ActBeforePage(this);
    }
}
