/*
 * Registers itself with the shared ZZActivityManager instance inside initPage, then returns a new
 * KeywordAuctionPage bound to this activity as its page.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.events.auctionActivity.page.KeywordAuctionPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class KeywordAuctionActivity extends BaseActivity{
    @Override
    public BasePage initPage() {
        ZZActivityManager.getInstance().addActivity(this);
        return new KeywordAuctionPage(this);
    }
}
