/*
 * Screen that builds a CollectionPage for the framework base activity, always passing false as the
 * page's second argument.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.CollectionPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 个人关注的列表
 */
public class CollectionActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new CollectionPage(this, false);
    }

}
