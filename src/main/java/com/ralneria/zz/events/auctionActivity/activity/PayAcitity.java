/*
 * Registers itself with the shared ZZActivityManager instance inside initPage, then returns a new
 * PayPage bound to this activity.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.events.auctionActivity.page.PayPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class PayAcitity extends BaseActivity{
    @Override
    public BasePage initPage() {
        ZZActivityManager.getInstance().addActivity(this);
        return new PayPage(this);
    }
}
