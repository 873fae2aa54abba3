package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.BindAccountPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 绑定账号页面
 */

public class BindAccountActivity extends BaseFragmentActivity {

    @Override
    public BasePage initPage() {
        return new BindAccountPage(this);
    }
}
