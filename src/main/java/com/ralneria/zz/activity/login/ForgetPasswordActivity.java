/*
 * Supplies the password-recovery screen: initPage overrides BaseActivity's method and returns a
 * new ForgetPasswordPage built around this activity.
 */
package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.ForgetPasswordPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 找回密码
 */

public class ForgetPasswordActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ForgetPasswordPage(this);
    }
}
