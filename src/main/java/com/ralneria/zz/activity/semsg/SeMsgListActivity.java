/*
 * Supplies the SeMsg list screen by overriding initPage to return a new SeMsgListPage built around
 * this activity.
 */
package com.ralneria.zz.activity.semsg;

import com.ralneria.zz.semsg.page.SeMsgListPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SeMsgListActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new SeMsgListPage(this);
    }
}
