package com.ralneria.zz.activity;

import com.ralneria.zz.page.SettingPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Screen whose content and behaviour come wholly from the SettingPage built here.
 */
public class SettingActvity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new SettingPage(this);
    }
}
