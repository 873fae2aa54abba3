/*
 * Shows the settings screen by returning a new SettingFragment from createFragment, which
 * AppBaseActivity hosts.
 */
package com.ralneria.zz.mine.setting.activity;

import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.mine.setting.fragment.SettingFragment;

public class SettingActivity extends AppBaseActivity{
    @Override
    protected AppBaseFragment createFragment() {
        return SettingFragment.newInstance();
    }
}
