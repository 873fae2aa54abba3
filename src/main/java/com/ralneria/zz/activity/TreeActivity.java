/*
 * Activity whose whole content is the TreePage returned from initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.statistics.TreePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class TreeActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new TreePage(this);
    }
}
