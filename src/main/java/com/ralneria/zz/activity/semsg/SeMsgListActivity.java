package com.ralneria.zz.activity.semsg;

import com.ralneria.zz.semsg.page.SeMsgListPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SeMsgListActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new SeMsgListPage(this);
    }
}
