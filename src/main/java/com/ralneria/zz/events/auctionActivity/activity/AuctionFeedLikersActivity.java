package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.events.auctionActivity.page.AuctionFeedLikersPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AuctionFeedLikersActivity extends BaseFragmentActivity{
    /**
     * Hosts the feed likers page, built with its second argument false.
     */
    @Override
    public BasePage initPage() {
        return new AuctionFeedLikersPage(this, false);
    }
}
