/*
 * Hosts SearchMyFriendsPage as this activity's only page.
 */
package com.ralneria.zz.page.myfriends;

import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SearchMyFriendsActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new SearchMyFriendsPage(this);
    }
}
