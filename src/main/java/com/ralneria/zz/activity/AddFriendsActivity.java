package com.ralneria.zz.activity;

import com.ralneria.zz.page.friends.AddFriendsPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * AddFriendsActivity
 *
 */
public class AddFriendsActivity extends BaseFragmentActivity {


    /**
     * Builds a new AddFriendsPage on each call; this activity holds no state of its own.
     */
    @Override
    public BasePage initPage() {
        return new AddFriendsPage(this);
    }
}
