/*
 * Screen whose whole content is a MsgSettingPage, created in initPage with this activity as its
 * context.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.MsgSettingPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * MsgSettingActivity
 *
 */
public class MsgSettingActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new MsgSettingPage(this);
    }
}
