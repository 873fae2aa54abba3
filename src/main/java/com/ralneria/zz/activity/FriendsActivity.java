/*
 * Screen hosting FriendsPagerPage, opened at the initial index passed in the launching intent.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.friends.FriendsPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * FriendsActivity
 *
 */
public class FriendsActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        // Without an "extra_init_page" extra the index defaults to 0.
        return new FriendsPagerPage(this, getIntent().getIntExtra("extra_init_page", 0));
    }
}
