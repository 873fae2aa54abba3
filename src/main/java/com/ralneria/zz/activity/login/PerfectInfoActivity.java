/*
 * Supplies the profile-completion screen; it extends TakePhotoActivity instead of BaseActivity and
 * returns a new PerfectInfoPage from initPage.
 */
package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.PerfectInfoPage;
import com.ralneria.zz.uiframework.activity.TakePhotoActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 完善资料页面
 */

public class PerfectInfoActivity extends TakePhotoActivity {
    @Override
    public BasePage initPage() {
        return new PerfectInfoPage(this);
    }
}
