package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.ProtocolPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ProtocolActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new ProtocolPage(this);
    }
}
