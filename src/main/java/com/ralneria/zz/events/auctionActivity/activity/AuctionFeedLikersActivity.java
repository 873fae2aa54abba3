/*
 * Supplies the base activity with its page by returning a new AuctionFeedLikersPage bound to this
 * activity, with false as its flag.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.events.auctionActivity.page.AuctionFeedLikersPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AuctionFeedLikersActivity extends BaseActivity{
    @Override
    public BasePage initPage() {
        return new AuctionFeedLikersPage(this, false);
    }
}
