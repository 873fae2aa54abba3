/*
 * Supplies the account-binding screen: initPage overrides BaseActivity's method and returns a new
 * BindAccountPage built around this activity.
 */
package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.BindAccountPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 绑定账号页面
 */

public class BindAccountActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new BindAccountPage(this);
    }
}
