/*
 * Supplies the login screen by returning a new LoginPage from initPage, and registers itself with
 * the shared ZZActivityManager when created.
 */
package com.ralneria.zz.activity.login;

import android.os.Bundle;

import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.page.login.LoginPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new LoginPage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate, so the base setup has already run.
        ZZActivityManager.getInstance().addActivity(this);
    }
}
