/*
 * Screen whose content is a ChatFollowingPage, created in initPage with this activity passed to
 * the page's constructor.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.friends.ChatFollowingPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * ChatFollowingActivity
 *
 */
public class ChatFollowingActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ChatFollowingPage(this);
    }
}
