/*
 * Supplies the login-choice screen by returning a new LoginOptionPage from initPage, and registers
 * itself with the shared ZZActivityManager when created.
 */
package com.ralneria.zz.activity.login;

import android.os.Bundle;

import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.page.login.LoginOptionPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 登录选择页面
 */

public class LoginOptionActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new LoginOptionPage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate, so the base setup has already run.
        ZZActivityManager.getInstance().addActivity(this);
    }
}
