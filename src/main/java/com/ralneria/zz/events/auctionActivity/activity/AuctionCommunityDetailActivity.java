/*
 * Supplies the base activity with its page by returning a new AuctionCommunityDetailPage bound to
 * this activity from initPage.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.events.auctionActivity.page.AuctionCommunityDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AuctionCommunityDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new AuctionCommunityDetailPage(this);
    }
}
