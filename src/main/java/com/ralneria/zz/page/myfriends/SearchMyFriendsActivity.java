package com.ralneria.zz.page.myfriends;

import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SearchMyFriendsActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new SearchMyFriendsPage(this);
    }
}
