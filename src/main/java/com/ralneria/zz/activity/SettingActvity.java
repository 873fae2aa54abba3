/*
 * Overrides initPage so BaseActivity receives a new SettingPage constructed with this activity,
 * one per call.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.SettingPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SettingActvity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new SettingPage(this);
    }
}
