/*
 * Screen whose whole content is an AddFriendsPage, supplied to the framework base activity through
 * initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.friends.AddFriendsPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * AddFriendsActivity
 *
 */
public class AddFriendsActivity extends BaseActivity {


    @Override
    public BasePage initPage() {
        return new AddFriendsPage(this);
    }
}
