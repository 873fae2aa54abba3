/*
 * Hosts a UserInfoPage and, while building it in initPage(), registers this activity with the
 * ZZActivityManager singleton.
 */
package com.ralneria.zz.events.readactivity.activity;

import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.events.readactivity.page.UserInfoPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class UserInfoActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        // Registration happens on every initPage() call, before the page itself is constructed.
        ZZActivityManager.getInstance().addActivity(this);
        return new UserInfoPage(this);
    }
}
