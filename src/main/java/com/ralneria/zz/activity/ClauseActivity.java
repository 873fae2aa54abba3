/*
 * Its only behaviour is handing BaseActivity a new ClausePage, constructed with this activity,
 * from initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.ClausePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ClauseActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new ClausePage(this);
    }
}
