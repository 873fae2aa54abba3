/*
 * Supplies the base activity with its page by returning a new AuctionGameResultPage bound to this
 * activity, with true as its flag.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.events.auctionActivity.page.AuctionGameResultPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AuctionGameResultActivity extends BaseActivity{
    @Override
    public BasePage initPage() {
        return new AuctionGameResultPage(this, true);
    }
}
