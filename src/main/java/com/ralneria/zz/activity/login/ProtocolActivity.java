/*
 * Supplies the protocol screen by overriding initPage to return a new ProtocolPage built around
 * this activity.
 */
package com.ralneria.zz.activity.login;

import com.ralneria.zz.page.login.ProtocolPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ProtocolActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new ProtocolPage(this);
    }
}
