/*
 * Supplies the base activity with its page by returning a new AuctionCommunityPagerPage bound to
 * this activity from initPage.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.events.auctionActivity.page.AuctionCommunityPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AuctionCommunityActivity extends BaseActivity{
    @Override
    public BasePage initPage() {
        return new AuctionCommunityPagerPage(this);
    }
}
