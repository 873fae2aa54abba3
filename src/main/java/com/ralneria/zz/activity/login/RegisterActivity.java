/*
 * Overrides initPage so BaseActivity receives a new RegisterPage built with this activity on each
 * call.
 */
package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.RegisterPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class RegisterActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new RegisterPage(this);
    }

}
