/*
 * Screen whose content is a LifeStylePage, built in initPage and handed to the framework base
 * activity.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.mindfeeds.LifeStylePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * LifeStyleActivity
 * 首页-关注列表点击日记，跳至日记详情
 */
public class LifeStyleActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new LifeStylePage(this);
    }

}
